package com.mivibex.extendedrecyclerview.adapters;

import android.support.v7.widget.RecyclerView;

import com.mivibex.extendedrecyclerview.R;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.List;

/**
 * This is an adapter with a load-more button/view at the end.
 */
public abstract class LoadMoreAdapter extends CommonAdapter<ViewItem> {

    /**
     * This item type marks the load-more row. Content items must not use the same value.
     */
    public static final int VIEW_TYPE_ITEM_LOAD_MORE = 2015063009;

    private int loadMoreLayoutId = R.layout.layout_more_progress;

    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean exhausted;
    private int pageSize = 25;

    public interface OnLoadMoreListener {
        public void onLoadMore(CommonViewHolder viewHolder, int position);
    }

    // Called when the end of the list is reached and more data should be loaded.
    public void onReachEnd(CommonViewHolder viewHolder, int position) {
    }

    /**
     * A load starts only when the last row is bound, the list holds at least one page, no load is
     * in progress and the data is not exhausted. For example, with pageSize 25, binding position
     * 24 of 25 rows triggers it.
     */
    public void bindItem(CommonViewHolder viewHolder, int position) {
        if (position == (items.size() - 1)
                // At least one page has been loaded.
                && position >= (pageSize - 1)
                && !loading && !exhausted) {
            // Set before the callbacks so a rebind during the load does not start a second one.
            // Only appendItems, setItems and loadFailed clear it.
            loading = true;
            onReachEnd(viewHolder, position);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(viewHolder, position);
            }
        }

        // Show content
        if (items.get(position).itemType != LoadMoreAdapter.VIEW_TYPE_ITEM_LOAD_MORE) {
            // Only content rows get here; the load-more row shows its layout without binding.
            bindContent(viewHolder, position);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    // Overridden by subclass.
    public abstract int getContentLayoutId(int viewType);

    // Overridden by subclass.
    public abstract void bindContent(CommonViewHolder viewHolder, int position);

    public LoadMoreAdapter(int pageSize, List<ViewItem> items) {
        super(items);
        this.pageSize = pageSize;
        // A load-more row is appended to the given list when the first page is full.
        if (this.items.size() >= pageSize) {
            this.items.add(createLoadMoreItem());
        }
    }

    public LoadMoreAdapter(int pageSize, List<ViewItem> items, int loadMoreLayoutId) {
        super(items);
        this.pageSize = pageSize;
        this.loadMoreLayoutId = loadMoreLayoutId;
        if (this.items.size() >= pageSize) {
            this.items.add(createLoadMoreItem());
        }
    }

    /**
     * Constructor with "More" layout.
     *
     * @param items            Data list
     * @param loadMoreLayoutId Layout at the end of list used for loading more
     */
    public LoadMoreAdapter(List<ViewItem> items, int loadMoreLayoutId) {
        super(items);
        this.loadMoreLayoutId = loadMoreLayoutId;
        // This constructor keeps the default page size of 25.
        if (this.items.size() >= pageSize) {
            this.items.add(createLoadMoreItem());
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return (viewType == VIEW_TYPE_ITEM_LOAD_MORE) ? loadMoreLayoutId : getContentLayoutId(viewType);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;

        // The load-more row is removed and re-added, and each change is notified.
        final int lastIndex = items.size() - 1;

        // Remove the load-more item at the end
        if (lastIndex >= 0) {
            final ViewItem lastItem = items.get(lastIndex);
            if (lastItem.itemType == LoadMoreAdapter.VIEW_TYPE_ITEM_LOAD_MORE) {
                items.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }

        if (items.size() >= pageSize) {
            items.add(createLoadMoreItem());
            notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public void appendItems(List data) {
        // The load-more row is removed (and notified) first so the new page follows the last
        // content item.
        removeLoadMoreItem();

        // A null or short page ends loading. For example, with pageSize 25, receiving 10 items
        // sets exhausted and adds no load-more row.
        if (data == null || data.size() < pageSize) {
            // Reach the end of data.
            exhausted = true;
        } else {
            // There is still more data.
            if (!exhausted) {
                // The load-more row is added to the caller's list before it is appended.
                data.add(createLoadMoreItem());
            }
        }

        super.appendItems(data);

        // Loading data is done (whether it was successful or not)
        loading = false;
    }

    @Override
    public void setItems(List data) {
        // Reset so that a fresh list can trigger loads again.
        loading = false;
        exhausted = false;

        if (data == null || data.size() < pageSize) {
            // Reach the end of data.
            exhausted = true;
        } else {
            // There is still more data.
            if (!exhausted) {
                data.add(createLoadMoreItem());
            }
        }

        super.setItems(data);
    }

    /**
     * Ends a load that failed without appending, so that binding the last row again asks once
     * more.
     */
    public void loadFailed() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Load more ViewItem at the end.
     * Only VIEW_TYPE_ITEM_LOAD_MORE is used.
     */
    private ViewItem createLoadMoreItem() {
        // A load-more row carries no data.
        return new ViewItem(VIEW_TYPE_ITEM_LOAD_MORE, null);
    }

    /**
     * Remove VIEW_TYPE_ITEM_LOAD_MORE at the end.
     */
    private void removeLoadMoreItem() {
        final int lastIndex = items.size() - 1;
        if (lastIndex >= 0) {
            if (items.get(lastIndex).itemType == LoadMoreAdapter.VIEW_TYPE_ITEM_LOAD_MORE) {
                items.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }
    }
}
