/*
 * Shows a full-width dialog at the top of the screen with grade, subject and version wheels, and
 * only the grade wheel gets data here. The grade list arrives in the arguments under
 * GRADE_LIST_KEY. onAttach puts a default entry in front of it, and onViewCreated feeds the
 * combined list to the grade wheel through ItemWheelAdapter. Pressing Enter closes the dialog.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.models.Grade;
import com.qualevia.tv.models.Item;
import com.qualevia.tv.views.widgets.wheel.WheelView;
import com.qualevia.tv.views.widgets.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConditionFilterFragment extends BaseDialogFragment {


    @Bind(R.id.grade_wheel)
    WheelView gradeWheel;
    @Bind(R.id.subject_wheel)
    WheelView subjectWheel;
    @Bind(R.id.version_wheel)
    WheelView versionWheel;

    /**
     * The fragment must be created with arguments holding this list. Without them, onAttach throws
     * before any view exists.
     */
    List<Grade> grades;
    /**
     * Wheel rows: index 0 is defaultItem and grade i sits at index i + 1, so three grades give
     * four rows.
     */
    List<Item> items;
    Item defaultItem;
    public static final String GRADE_LIST_KEY = "grade_list_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.ActionSheetDialogStyle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before the view is created, so items is complete when onViewCreated hands
        // it to the adapter.
        grades = (List<Grade>) getArguments().get(GRADE_LIST_KEY);
        defaultItem = new Item();
        defaultItem.label = "不限";
        // The id -1 keeps this default entry apart from the grades appended after it.
        defaultItem.id = -1;
        items = new ArrayList<>();
        items.add(defaultItem);
        items.addAll(grades);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_condition_filter;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = getResources().getDimensionPixelOffset(R.dimen.y420);
        lp.width = AppUtil.getScreenSize(getActivity()).x;
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gradeWheel.setViewAdapter(new ItemWheelAdapter(getActivity(), items));
        gradeWheel.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only a key-down of Enter is consumed and dismisses the dialog. Every other key
                // or action returns false, so normal handling continues.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            result = true;
                            dismiss();
                            break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Adapts a list of Item to the text wheel: each row shows the item's label, and the row count
     * follows the list size.
     */
    private class ItemWheelAdapter extends TextWheelAdapter {
        List<Item> items;

        protected ItemWheelAdapter(Context context, List<Item> items) {
            super(context);
            this.items = items;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setHeight(getResources().getDimensionPixelOffset(R.dimen.y100));
            textView.setTextColor(getResources().getColor(R.color.white));

        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index).label;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }
}
