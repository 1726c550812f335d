package android.support.v17.leanback.widget.picker;

/**
 * Stand-in for the leanback v17 PickerColumn (no support-v17 version is served): one column of a
 * picker, a range of values from min to max with a label for each and the current value.
 */
public class PickerColumn {
    private int currentValue;
    private int minValue;
    private int maxValue;
    private CharSequence[] staticLabels;

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int value) {
        currentValue = value;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setStaticLabels(CharSequence[] labels) {
        staticLabels = labels;
    }

    /**
     * The label of a value: its static label, counted from the minimum.
     */
    public CharSequence getLabelFor(int value) {
        if (staticLabels == null || value - minValue < 0 || value - minValue >= staticLabels.length) {
            return "";
        }
        return staticLabels[value - minValue];
    }
}
