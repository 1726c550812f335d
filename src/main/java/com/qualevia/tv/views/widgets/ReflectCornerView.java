package com.qualevia.tv.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A focusable card in the horizontal course and VIP lists; the focus frame (MainUpView) is drawn around it.
 */
public class ReflectCornerView extends FrameLayout {
    private boolean reflection;

    public ReflectCornerView(Context context) {
        this(context, null);
    }

    public ReflectCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }

    /**
     * With a reflection, a faint mirror image of the card is drawn under it (outside its bounds,
     * so the parent must not clip its children).
     */
    public void setReflection(boolean reflection) {
        this.reflection = reflection;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (reflection) {
            canvas.save();
            canvas.translate(0, getHeight() * 2);
            canvas.scale(1, -1);
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 60);
            super.dispatchDraw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }
}
