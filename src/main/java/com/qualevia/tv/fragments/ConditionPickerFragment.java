/*
 * Lets the user pick search conditions in a full-width dialog at the top of the screen and
 * broadcasts the result. newInstance stores the grade list and a default SearchCondition in the
 * arguments. onViewCreated reads both back into the ConditionPicker, and its confirm callback
 * posts a ConditionPickedEvent on RxBus before closing the dialog.
 */
package com.qualevia.tv.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.activites.ConditionCourseActivity;
import com.qualevia.tv.bus.ConditionPickedEvent;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.Grade;
import com.qualevia.tv.views.widgets.ConditionPicker;

import java.util.ArrayList;
import java.util.List;

public class ConditionPickerFragment extends BaseDialogFragment {
    public static final String GRADE_LIST_KEY = "grade_list_key";
    public static final String SEARCHCONDITION_KEY = "searchconditn_key";

    @Bind(R.id.picker_condition)
    ConditionPicker picker;


    /**
     * Use this factory, not the constructor: both values go into the argument Bundle as
     * Serializable, which keeps them across fragment recreation, and onViewCreated expects both
     * keys to be present.
     */
    public static ConditionPickerFragment newInstance(ArrayList<Grade> grades, ConditionCourseActivity.SearchCondition defaultCondition) {
        ConditionPickerFragment conditionPickerFragment = new ConditionPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GRADE_LIST_KEY, grades);
        bundle.putSerializable(SEARCHCONDITION_KEY, defaultCondition);
        conditionPickerFragment.setArguments(bundle);
        return conditionPickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.ActionSheetDialogStyle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }




    @Override
    public int getLayoutId() {
        return R.layout.fragment_condition_picker;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Same top placement and full-screen width as the filter dialog; the height comes from a
        // dimension resource.
        lp.height = getResources().getDimensionPixelOffset(R.dimen.y420);
        lp.width = AppUtil.getScreenSize(getActivity()).x;
        window.setAttributes(lp);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, not in onAttach, because the picker view exists only once the
        // view is bound.
        List<Grade> grades = (List<Grade>) getArguments().get(GRADE_LIST_KEY);
        ConditionCourseActivity.SearchCondition defaultCondition = (ConditionCourseActivity.SearchCondition) getArguments().get(SEARCHCONDITION_KEY);
        picker.setConditionData(grades, defaultCondition);
        picker.setPickerConfirmListener(new ConditionPicker.PickerConfirmListener() {
            @Override
            public void onConfirm() {
                // The event carries the picker's condition as it stands at confirm time, and then
                // the dialog closes, so receivers learn the choice only through RxBus.
                RxBus.getInstance().post(new ConditionPickedEvent(picker.getSearchCondition()));
                dismiss();
            }
        });
    }
}
