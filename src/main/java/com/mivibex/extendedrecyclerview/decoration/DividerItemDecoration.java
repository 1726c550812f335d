/*
 * Draws the theme's list divider after each visible child and reserves room for it: below rows in
 * a vertical list, or to the right of columns in a horizontal one. getItemOffsets makes a gap the
 * size of the divider's intrinsic height or width. onDraw then paints the divider into that gap,
 * following each child's margins and translation. The last child's divider is drawn only when
 * showLastDivider is set.
 */
package com.mivibex.extendedrecyclerview.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider to add between items in a RecyclerView list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single attribute, resolved against the theme of the given context.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    private Drawable divider;
    // left : right
    private int insetLeft;
    private int insetRight;
    private int orientation;
    private boolean showLastDivider;

    /**
     * The divider is the theme's list divider.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // Index 0 matches the position of listDivider in ATTRS.
        divider = a.getDrawable(0);
        // The TypedArray must not be read after recycle, so the drawable is taken first.
        a.recycle();
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        // Any orientation other than VERTICAL_LIST is drawn as horizontal.
        if (orientation == VERTICAL_LIST) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + insetLeft;
        final int right = parent.getWidth() - parent.getPaddingRight() - insetRight;

        final int childCount = parent.getChildCount();
        // Without showLastDivider the last child is skipped, so 5 children get 4 dividers. With 0
        // children n is -1 and the loop does not run.
        for (int i = 0, n = showLastDivider ? childCount : childCount - 1; i < n; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation makes the divider move with rows that are being animated.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Dividers span the full padded height. Unlike the vertical case, no insets are applied.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0, n = showLastDivider ? childCount : childCount - 1; i < n; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The horizontal case mirrors drawVertical: it starts past the right margin and the X
            // translation.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            // Every item, the last one included, gets this offset, even when its divider is not
            // drawn.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
