/*
 * Lays out an adapter's items as a vertical column of views.
 */
package com.qualevia.tv.views.widgets.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qualevia.tv.views.widgets.wheel.adapters.TextWheelAdapter;

/**
 * A column that lists its adapter's items one under another.
 */
public class WheelView extends LinearLayout {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
    }

    /**
     * Drops the old children and creates a view for every item at once. Nothing is recycled, so a
     * long adapter produces as many views.
     */
    public void setViewAdapter(TextWheelAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            addView(adapter.getItem(i));
        }
    }
}
