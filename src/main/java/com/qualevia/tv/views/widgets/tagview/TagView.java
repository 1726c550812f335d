/*
 * Builds one TextView for each added tag, styled from the TagItem's fields, and lines the tags up
 * left to right. Tags accumulate until removeAllTags clears them.
 */
package com.qualevia.tv.views.widgets.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tags, each a label on a rounded background of its own colour.
 */
public class TagView extends LinearLayout {

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTag(TagItem tag) {
        // TagItem sizes are in dp, so the radius, border and padding are multiplied by this to get
        // pixels.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(tag.radius * density);
        // The border takes the text colour. Its width is truncated, so 0.5 dp is 1 px at density 2
        // but 0 px at density 1.
        background.setStroke((int) (tag.layoutBorderSize * density), tag.tagTextColor);
        TextView view = new TextView(getContext());
        view.setText(tag.text);
        view.setTextColor(tag.tagTextColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        view.setBackgroundDrawable(background);
        int padding = (int) (4 * density);
        view.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every tag, including the last, gets a 4 dp gap on its right.
        params.rightMargin = padding;
        addView(view, params);
    }

    public void removeAllTags() {
        removeAllViews();
    }
}
