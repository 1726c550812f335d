/*
 * Keeps a decorating view inside a container and passes it to a BorderCallback whenever focus,
 * layout, scroll or touch mode changes in the view tree. The constructor creates the target view
 * and a BorderPainter to act as the callback. attachTo adds the target to a container and keeps
 * that container as the parent sent with each update. Each event is forwarded as it arrives,
 * except focus changes, which may also restore a missing old focus and unhide the target.
 */
package com.qualevia.tv.views.widgets.border;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class BorderView<X extends View> implements ViewTreeObserver.OnGlobalFocusChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnTouchModeChangeListener {

    private BorderCallback callback;
    private X target;

    private ViewGroup parent;
    private View lastFocused;

    private String tag = BorderView.class.getSimpleName();

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        initBorder(context, attrs, defStyleAttr);
    }

    private void initBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        callback = new BorderPainter();
        // The target is a plain View built from the given attributes and cast to X without a
        // check.
        target = (X) new View(context, attrs, defStyleAttr);
    }

    /**
     * Puts the target in the container that the painter places it against.
     */
    public void attachTo(ViewGroup viewGroup) {
        parent = viewGroup;
        viewGroup.addView(target);
    }

    @Override
    public void onScrollChanged() {
        // Until attachTo has run, parent is null and is passed to the callback as null.
        callback.updateScroll(target, parent);
    }

    @Override
    public void onGlobalLayout() {
        callback.updateLayout(target, parent);
    }


    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        callback.updateTouchMode(target, parent, isInTouchMode);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        try {

            // Older platforms may report a null old focus; fall back to the last known one
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && oldFocus == null && lastFocused != null) {
                oldFocus = lastFocused;
            }
            // A GONE target is made visible before each focus update, so the painter can draw on
            // the new focus. lastFocused is updated even when the callback is skipped.
            if (callback != null) {
                if (target.getVisibility() == View.GONE) {
                    target.setVisibility(View.VISIBLE);
                }
                callback.updateFocus(target, oldFocus, newFocus);
            }
            lastFocused = newFocus;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BorderCallback {

        void updateFocus(View view, View oldFocus, View newFocus);

        void updateTouchMode(View view, View viewGroup, boolean isInTouchMode);

        void updateScroll(View view, View viewGroup);

        void updateLayout(View view, View viewGroup);
    }
}
