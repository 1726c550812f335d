package com.qualevia.tv.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A focusable card in the horizontal course and VIP lists; the focus frame (MainUpView) is drawn around it.
 */
public class ReflectCornerView extends FrameLayout {

    public ReflectCornerView(Context context) {
        this(context, null);
    }

    public ReflectCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }
}
