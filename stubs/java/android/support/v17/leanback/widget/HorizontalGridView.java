package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the leanback v17 HorizontalGridView (no support-v17 version is served): a
 * RecyclerView laid out as a horizontal grid of rows, with the members the app calls.
 */
public class HorizontalGridView extends RecyclerView {
    private final GridLayoutManager layout;
    private int horizontalMargin;
    private int verticalMargin;

    public HorizontalGridView(Context context) {
        this(context, null);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        setLayoutManager(layout);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.right = horizontalMargin;
                outRect.bottom = verticalMargin;
            }
        });
    }

    public void setNumRows(int numRows) {
        layout.setSpanCount(numRows);
    }

    /**
     * Space between columns.
     */
    public void setHorizontalMargin(int margin) {
        horizontalMargin = margin;
        invalidateItemDecorations();
    }

    /**
     * Space between rows.
     */
    public void setVerticalMargin(int margin) {
        verticalMargin = margin;
        invalidateItemDecorations();
    }
}
