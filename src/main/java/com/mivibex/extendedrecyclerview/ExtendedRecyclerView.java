/*
 * Stacks a HorizontalGridView, two centred text labels and a centred progress spinner in one
 * FrameLayout, and keeps exactly one of them visible. The constructor records them in stateViews
 * so that each STATE_ constant is the index of its view. setViewState shows that view and hides
 * the rest, and setAdapter switches back to the grid.
 */
package com.mivibex.extendedrecyclerview;

import android.content.Context;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A horizontal grid that also shows its loading, empty and error states in place of the list.
 */
public class ExtendedRecyclerView extends FrameLayout {
    /**
     * Each value is an index into stateViews, so the array order built in the constructor must
     * match these numbers.
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_PROGRESS = 3;

    private final HorizontalGridView recyclerView;
    private final View[] stateViews;

    public ExtendedRecyclerView(Context context) {
        this(context, null);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new HorizontalGridView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView error = stateText(context, "加载失败");
        TextView empty = stateText(context, "暂无数据");
        ProgressBar progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The array order ties each view to its constant: grid 0, error label 1, empty label 2,
        // spinner 3. The addView order above only sets drawing order.
        stateViews = new View[]{recyclerView, error, empty, progress};
        // A new view starts with only the grid visible.
        setViewState(STATE_CONTENT);
    }

    /**
     * Adds the label centred over the grid and returns it, so the constructor can place it in
     * stateViews.
     */
    private TextView stateText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * This always returns to the grid, so a caller that wants the empty state must set it after
     * this call.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        setViewState(STATE_CONTENT);
    }

    /**
     * Shows one of STATE_CONTENT, STATE_ERROR, STATE_EMPTY and STATE_PROGRESS.
     */
    public void setViewState(int state) {
        // For a state outside 0 to 3 no index matches, so every view, the grid included, is
        // hidden.
        for (int i = 0; i < stateViews.length; i++) {
            stateViews[i].setVisibility(i == state ? VISIBLE : GONE);
        }
    }
}
