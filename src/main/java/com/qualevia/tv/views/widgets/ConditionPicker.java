/*
 * A three-column picker of grade, subject and version, where the subject and version lists depend
 * on the chosen grade. setConditionData builds the grade list with a placeholder entry at index 0,
 * installs the three columns and fills the dependent ones through refreshSubColumns. It then
 * schedules, on delayed posts, selection of a grade from a supplied condition and a call to
 * setDefaultSelection. Each column value set stores the chosen item's id in searchCondition under
 * "grade", "subject" or "version", which callers read back. Up and down keys step the selected
 * column, and center or enter notifies the confirm listener.
 */
package com.qualevia.tv.views.widgets;

import android.content.Context;
import android.support.v17.leanback.widget.picker.PickerColumn;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.qualevia.tv.R;
import com.qualevia.tv.activites.ConditionCourseActivity;
import com.qualevia.tv.models.Grade;
import com.qualevia.tv.models.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionPicker extends AXTPicker{

    /**
     * Border view attached to this picker; onColumnValueChanged moves it onto the view passed in,
     * scaled by 1.02.
     */
    MainUpView upView;

    private PickerConfirmListener confirmListener;

    private List<Grade> grades;
    List<Item> defaultItems;
    List<Item> gradeItems;

    List<Item> subjectItems;
    List<Item> versionItems;

    PickerColumn subjectColumn;
    PickerColumn versionColumn;

    /**
     * Condition still to be restored once a grade is shown; refreshSubColumns applies its subject
     * and version ids and then sets it to null, so later grade changes are not overridden by it.
     */
    ConditionCourseActivity.SearchCondition pendingCondition;

    public interface PickerConfirmListener{

        void  onConfirm();

    }

    public void setPickerConfirmListener(PickerConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }

    /**
     * Only this constructor sets the item layout, three visible rows, dividers, the condition map
     * and the border view; it first delegates to the three-argument constructor, which only calls
     * the superclass.
     */
    public ConditionPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setPickerItemLayoutId(R.layout.item_picker_condition);
        setPickerItemTextViewId(R.id.tv_item_picker);
        setVisibleItemCount(3);
        setActivated(true);
        setClipChildren(false);

        setDividers(getResources().getDrawable(R.drawable.shape_divider), 2);

        searchCondition = new HashMap<>();


        upView = new MainUpView(getContext(),this);
        upView.setShadowDrawable(null);
        upView.setUpRectResource(R.drawable.ic_course_border);

        upView.setDrawUpRectPadding(15);

    }

    public ConditionPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getPickerItemHeightPixels() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.item_picker_height);
    }

    public void setConditionData(List<Grade> grades,ConditionCourseActivity.SearchCondition condition){

        this.grades = grades;
        this.pendingCondition = condition;

        // With no grades, the data and condition are stored but no columns are installed, so the
        // dependent item lists stay null.
        if (grades==null || grades.size()==0){

            return;
        }

        // Placeholder entry with id -1 that heads every list, so index 0 of each column means no
        // restriction on that field.
        Item item = new Item();
        item.label = "不限";
        item.id = -1;
        this.defaultItems = new ArrayList<>();
        this.defaultItems.add(item);

        this.gradeItems = new ArrayList<>();
        this.gradeItems.addAll(this.defaultItems);
        // Grades follow the placeholder, so the first grade sits at column value 1;
        // refreshSubColumns relies on this when it casts any positive position to Grade.
        this.gradeItems.addAll(this.grades);

        PickerColumn gradeColumn = new PickerColumn();
        gradeColumn.setMinValue(0);
        gradeColumn.setMaxValue(this.gradeItems.size() - 1);
        gradeColumn.setStaticLabels(toLabels(this.gradeItems));

        subjectColumn = new PickerColumn();
        versionColumn = new PickerColumn();

        subjectItems = new ArrayList<>();
        subjectItems.addAll(defaultItems);

        versionItems = new ArrayList<>();
        versionItems.addAll(defaultItems);



        List<PickerColumn> columns = new ArrayList<>();
        columns.add(gradeColumn);
        columns.add(subjectColumn);
        columns.add(versionColumn);

        setColumns(columns);

        // Start at grade position 0, the placeholder, so the subject and version columns hold only
        // the placeholder.
        refreshSubColumns(0);

        if (condition!=null){

            // Posted after 200 ms instead of run now; the loop checks every grade and selects each
            // match, so with duplicate ids the last match wins.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {

                    for (int i=0;i<gradeItems.size();i++){

                        if (gradeItems.get(i).id==condition.grade_id ){
                            setColumnValue(0,i,true);
                        }
                    }

                }
            },200);

        }

        // Runs at 350 ms, after the 200 ms condition post has been scheduled to run.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDefaultSelection();
            }
        },350);

    }

    /**
     * Returns the field itself, so callers see selections made after the call.
     */
    public Map<String, Integer> getSearchCondition() {
        return searchCondition;
    }

    private Map<String, Integer> searchCondition;

    @Override
    public final void onColumnValueSet(int column, int value) {
        // Changing the grade rebuilds the subject and version lists, whose columns then report
        // the values they show.
        super.onColumnValueSet(column, value);
        switch (column) {
            case 0:
                refreshSubColumns(value);
                // The lookup assumes value lies within 0 to size - 1 of the list, which is the
                // range each column was given from that same list.
                searchCondition.put("grade", gradeItems.get(value).id);
                break;
            case 1:
                searchCondition.put("subject", subjectItems.get(value).id);
                break;
            case 2:
                searchCondition.put("version", versionItems.get(value).id);
                break;

        }


    }

    @Override
    public void onColumnValueChanged(int column, View view) {
        super.onColumnValueChanged(column, view);
        upView.setFocusView(view,1.02f);
        Log.e("onColumnValueChanged: ", column+":"+view);
    }

    private void refreshSubColumns(int gradePostion){

        // Position 0 is the placeholder, which has no subjects or versions, so the else branch
        // shrinks both dependent columns to that single entry.
        if (gradePostion>0){

            Grade grade = (Grade) gradeItems.get(gradePostion);

            subjectItems.clear();
            subjectItems.addAll(this.defaultItems);


            if (grade.subjects!=null){

                subjectItems.addAll(grade.subjects);

            }

            // Example: a grade with three subjects gives four labels with the placeholder, so the
            // column range becomes 0 to 3.
            CharSequence[] labels = toLabels(subjectItems);

            subjectColumn.setMinValue(0);
            subjectColumn.setMaxValue(labels.length-1);
            subjectColumn.setStaticLabels(labels);
            setColumnAt(1,subjectColumn);

            versionItems.clear();
            versionItems.addAll(this.defaultItems);

            if (grade.versions!=null){

                versionItems.addAll(grade.versions);
            }

            CharSequence[] versionLables = toLabels(versionItems);

            versionColumn.setMinValue(0);
            versionColumn.setMaxValue(versionLables.length-1);
            versionColumn.setStaticLabels(versionLables);
            setColumnAt(2,versionColumn);

            if (pendingCondition!=null){

                // Applied 250 ms later; if the condition's grade is the placeholder this branch is
                // never reached and pendingCondition stays set.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (pendingCondition!=null){

                            for (int i=0;i<subjectItems.size();i++ ){

                                if ( subjectItems.get(i).id == pendingCondition.subject_id ){

                                    setColumnValue(1,i,false);

                                }

                            }

                            for (int i=0;i<versionItems.size();i++ ){

                                if (versionItems.get(i).id == pendingCondition.version_id ){

                                    setColumnValue(2,i,false);
                                }

                            }

                            pendingCondition = null;
                        }

                    }
                },250);

            }

        }else {

            CharSequence[] labels = toLabels(this.defaultItems);

            subjectColumn.setMinValue(0);
            subjectColumn.setMaxValue(labels.length-1);
            subjectColumn.setStaticLabels(labels);
            setColumnAt(1,subjectColumn);

            CharSequence[] versionLables = toLabels(this.defaultItems);

            versionColumn.setMinValue(0);
            versionColumn.setMaxValue(versionLables.length-1);
            versionColumn.setStaticLabels(versionLables);
            setColumnAt(2,versionColumn);


        }


    }

    private CharSequence[] toLabels(List<Item> items) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            labels[i] = items.get(i).label;
        }
        return labels;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // The column under focus decides which list the up and down keys step through.
            PickerColumn column = getColumnAt(getSelectedColumn());

            if(column == null) return super.dispatchKeyEvent(event);

            int value = column.getCurrentValue();



            switch (event.getKeyCode()) {


                case KeyEvent.KEYCODE_DPAD_UP:

                    // At the top the key is still consumed, so focus cannot leave the picker
                    // upward; for example value 0 with min 0 changes nothing and returns true.
                    if (value > column.getMinValue()) {

                        setColumnValue(getSelectedColumn(), value - 1, true);

                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    // Same at the bottom: value equal to max is left as is and the key is
                    // consumed.
                    if (value < column.getMaxValue()) {

                        setColumnValue(getSelectedColumn(), value + 1, true);

                    }
                    return true;

                // Confirm keys are consumed even when no listener is set.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:{

                    if (confirmListener!=null)
                        confirmListener.onConfirm();

                    return true;
                }
            }

        }

        // Key-ups and unhandled keys, such as left and right, go to the superclass.
        return super.dispatchKeyEvent(event);
    }
}
