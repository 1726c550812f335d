package com.qualevia.tv.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.picker.PickerColumn;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns side by side, each showing its current value in the middle of visibleItemCount rows.
 * D-pad left and right move the selected column; subclasses move values with setColumnValue and
 * hear of them through onColumnValueSet and onColumnValueChanged.
 */
public abstract class AXTPicker extends LinearLayout {

    private final List<PickerColumn> columns = new ArrayList<>();
    private final List<LinearLayout> columnViews = new ArrayList<>();
    private int pickerItemLayoutId;
    private int pickerItemTextViewId;
    private int visibleItemCount = 1;
    private int selectedColumn;
    private Drawable divider;
    private int dividerHeight;

    public AXTPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setFocusable(true);
    }

    protected abstract int getPickerItemHeightPixels();

    public void setPickerItemLayoutId(int layoutId) {
        pickerItemLayoutId = layoutId;
    }

    public void setPickerItemTextViewId(int textViewId) {
        pickerItemTextViewId = textViewId;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
    }

    /**
     * Lines of the given height above and below the middle row, where the current values stand.
     */
    public void setDividers(Drawable divider, int height) {
        this.divider = divider;
        dividerHeight = height;
        invalidate();
    }

    public void setColumns(List<PickerColumn> newColumns) {
        columns.clear();
        columnViews.clear();
        removeAllViews();
        for (PickerColumn column : newColumns) {
            LinearLayout columnView = new LinearLayout(getContext());
            columnView.setOrientation(VERTICAL);
            for (int i = 0; i < visibleItemCount; i++) {
                View item = LayoutInflater.from(getContext()).inflate(pickerItemLayoutId, columnView, false);
                columnView.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, getPickerItemHeightPixels()));
            }
            addView(columnView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            columns.add(column);
            columnViews.add(columnView);
            showColumn(columns.size() - 1);
        }
    }

    public PickerColumn getColumnAt(int index) {
        return index >= 0 && index < columns.size() ? columns.get(index) : null;
    }

    /**
     * Shows a column's new range and labels; its value is kept within the range and reported, as
     * a value set with setColumnValue is.
     */
    public void setColumnAt(int index, PickerColumn column) {
        columns.set(index, column);
        showColumn(index);
        onColumnValueSet(index, column.getCurrentValue());
    }

    /**
     * Shows a column's rows around its current value, which is kept within the range.
     */
    private void showColumn(int index) {
        PickerColumn column = columns.get(index);
        column.setCurrentValue(Math.max(column.getMinValue(), Math.min(column.getMaxValue(), column.getCurrentValue())));
        LinearLayout columnView = columnViews.get(index);
        int first = column.getCurrentValue() - visibleItemCount / 2;
        for (int i = 0; i < visibleItemCount; i++) {
            int value = first + i;
            TextView text = columnView.getChildAt(i).findViewById(pickerItemTextViewId);
            text.setText(value >= column.getMinValue() && value <= column.getMaxValue() ? column.getLabelFor(value) : "");
            columnView.getChildAt(i).setSelected(index == selectedColumn && i == visibleItemCount / 2);
        }
    }

    public void setColumnValue(int index, int value, boolean runAnimation) {
        PickerColumn column = columns.get(index);
        int oldValue = column.getCurrentValue();
        column.setCurrentValue(value);
        showColumn(index);
        if (runAnimation && oldValue != column.getCurrentValue()) {
            // the rows slide in from the side the new value comes from
            View columnView = columnViews.get(index);
            columnView.setTranslationY(Math.signum(column.getCurrentValue() - oldValue) * getPickerItemHeightPixels());
            columnView.animate().translationY(0).setDuration(150).start();
        }
        onColumnValueSet(index, column.getCurrentValue());
        if (index == selectedColumn) {
            onColumnValueChanged(index, getCurrentItemView(index));
        }
    }

    public int getSelectedColumn() {
        return selectedColumn;
    }

    public void setSelectedColumn(int index) {
        if (index < 0 || index >= columns.size()) {
            return;
        }
        selectedColumn = index;
        for (int i = 0; i < columns.size(); i++) {
            showColumn(i);
        }
        onColumnValueChanged(index, getCurrentItemView(index));
    }

    /**
     * Every column reports its current value, and the first one is selected and takes the keys.
     */
    public void setDefaultSelection() {
        for (int i = 0; i < columns.size(); i++) {
            setColumnValue(i, columns.get(i).getCurrentValue(), false);
        }
        setSelectedColumn(0);
        requestFocus();
    }

    public void onColumnValueSet(int column, int value) {
    }

    /**
     * The selected column shows a new value, or another column was selected; view is its middle
     * row.
     */
    public void onColumnValueChanged(int column, View view) {
    }

    private View getCurrentItemView(int index) {
        return columnViews.get(index).getChildAt(visibleItemCount / 2);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                setSelectedColumn(selectedColumn - 1);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                setSelectedColumn(selectedColumn + 1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider != null) {
            int top = getPaddingTop() + visibleItemCount / 2 * getPickerItemHeightPixels();
            divider.setBounds(0, top - dividerHeight, getWidth(), top);
            divider.draw(canvas);
            top += getPickerItemHeightPixels();
            divider.setBounds(0, top, getWidth(), top + dividerHeight);
            divider.draw(canvas);
        }
    }
}
