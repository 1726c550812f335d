package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stand-in for the leanback v17 VerticalGridView (no support-v17 version is served): a
 * RecyclerView laid out as a vertical grid, with the members the app calls.
 */
public class VerticalGridView extends RecyclerView {
    private final GridLayoutManager layout;

    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        setLayoutManager(layout);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setNumColumns(int numColumns) {
        layout.setSpanCount(numColumns);
    }

    /**
     * Scrolls to the row and gives it focus once it is laid out.
     */
    public void setSelectedPosition(final int position) {
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        });
    }
}
