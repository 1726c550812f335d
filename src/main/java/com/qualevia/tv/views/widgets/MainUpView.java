package com.qualevia.tv.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The focus frame: draws a border drawable (and an optional shadow) around the focused view and
 * scales that view up. It lives in the overlay of the layout it is given (the activity's content
 * when built from an activity alone), so it takes no place among that layout's children.
 */
public class MainUpView extends View {
    private final ViewGroup host;
    private final Rect padding = new Rect();
    private final int[] hostLocation = new int[2];
    private final int[] focusLocation = new int[2];
    private Drawable upRect;
    private Drawable shadow;
    private View focusView;
    private boolean hidden;

    public MainUpView(Context context) {
        this(context, ((Activity) context).findViewById(android.R.id.content));
    }

    public MainUpView(Context context, ViewGroup host) {
        super(context);
        this.host = host;
        host.getOverlay().add(this);
    }

    public void setUpRectResource(int resId) {
        upRect = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowDrawable(Drawable drawable) {
        shadow = drawable;
        invalidate();
    }

    /**
     * How far the border reaches outside the focused view, on every side.
     */
    public void setDrawUpRectPadding(int size) {
        setDrawUpRectPadding(new Rect(size, size, size, size));
    }

    public void setDrawUpRectPadding(Rect rect) {
        padding.set(rect);
        invalidate();
    }

    /**
     * Hides the frame when true, shows it again when false.
     */
    public void setVisibleWidget(boolean hide) {
        hidden = hide;
        invalidate();
    }

    public void setFocusView(View view, float scale) {
        setFocusView(view, null, scale);
    }

    /**
     * Moves the frame to the new view and scales it; the old one goes back to its own size.
     */
    public void setFocusView(View newView, View oldView, float scale) {
        if (oldView != null && oldView != newView) {
            setUnFocusView(oldView);
        }
        focusView = newView;
        if (newView != null) {
            newView.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
        updatePosition();
    }

    public void setUnFocusView(View view) {
        if (view != null) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
        }
        if (view == focusView) {
            focusView = null;
        }
        invalidate();
    }

    /**
     * The frame follows the focused item while the list scrolls.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updatePosition();
            }
        });
    }

    public void updatePosition() {
        layout(0, 0, host.getWidth(), host.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hidden || focusView == null || !focusView.isShown()) {
            return;
        }
        host.getLocationInWindow(hostLocation);
        focusView.getLocationInWindow(focusLocation);
        int left = focusLocation[0] - hostLocation[0];
        int top = focusLocation[1] - hostLocation[1];
        // getLocationInWindow already takes the view's scale into account
        int width = Math.round(focusView.getWidth() * focusView.getScaleX());
        int height = Math.round(focusView.getHeight() * focusView.getScaleY());
        Rect frame = new Rect(left - padding.left, top - padding.top,
                left + width + padding.right, top + height + padding.bottom);
        if (shadow != null) {
            shadow.setBounds(frame);
            shadow.draw(canvas);
        }
        if (upRect != null) {
            upRect.setBounds(frame);
            upRect.draw(canvas);
        }
    }
}
