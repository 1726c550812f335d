/*
 * Turns indexed item text into centred TextViews. Subclasses supply the count and the text, and
 * may restyle the views through configureTextView.
 */
package com.qualevia.tv.views.widgets.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The items of a WheelView, each shown as a line of text.
 */
public abstract class TextWheelAdapter {
    protected Context context;

    protected TextWheelAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    protected void configureTextView(TextView textView) {
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Creates a new TextView on each call; styling runs before the text is set.
     */
    public TextView getItem(int index) {
        TextView textView = new TextView(context);
        configureTextView(textView);
        textView.setText(getItemText(index));
        return textView;
    }
}
