/*
 * Lays a border view over whichever view last gained focus, placing it at that view's window
 * position minus its container's and giving it the same size. Focus, scroll and layout callbacks
 * all lead to one repositioning step. Touch mode hides the border, and having no focused view
 * leaves it invisible.
 */
package com.qualevia.tv.views.widgets.border;

import android.view.View;

/**
 * Keeps the border view on the bounds of the focused view: it follows focus, layout and scroll
 * changes, and hides in touch mode, where nothing shows focus.
 */
public class BorderPainter implements BorderView.BorderCallback {
    /**
     * Scratch arrays for getLocationInWindow, reused on every move so that no array is allocated
     * per callback.
     */
    private final int[] location = new int[2];
    private final int[] parentLocation = new int[2];
    private View focused;

    @Override
    public void updateFocus(View view, View oldFocus, View newFocus) {
        focused = newFocus;
        moveTo(view, (View) view.getParent());
    }

    @Override
    public void updateTouchMode(View view, View viewGroup, boolean isInTouchMode) {
        view.setVisibility(isInTouchMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateScroll(View view, View viewGroup) {
        moveTo(view, viewGroup);
    }

    @Override
    public void updateLayout(View view, View viewGroup) {
        moveTo(view, viewGroup);
    }

    private void moveTo(View view, View viewGroup) {
        if (focused == null) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        focused.getLocationInWindow(location);
        parentLocation[0] = 0;
        parentLocation[1] = 0;
        if (viewGroup != null) {
            viewGroup.getLocationInWindow(parentLocation);
        }
        // Example: a focused view at (300, 200) in the window inside a container at (100, 50)
        // gives left 200 and top 150.
        int left = location[0] - parentLocation[0];
        int top = location[1] - parentLocation[1];
        view.layout(left, top, left + focused.getWidth(), top + focused.getHeight());
        view.setVisibility(View.VISIBLE);
    }
}
