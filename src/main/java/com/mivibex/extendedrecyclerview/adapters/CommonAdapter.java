/*
 * A base RecyclerView adapter over a list of items. Subclasses give a layout id for each view type
 * and bind the rows. Every row gets a CommonViewHolder that caches its child views by id. The
 * append, set and clear methods change the list and send matching range notifications, so the list
 * and the view stay in step.
 */
package com.mivibex.extendedrecyclerview.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter.
 *
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter {

    public Context context;
    protected List<T> items;

    public CommonAdapter(List<T> items) {
        // A null list becomes an empty one. A non-null list is stored as passed, not copied.
        this.items = (items == null) ? new ArrayList<T>() : items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public abstract int getItemLayoutId(int viewType);

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(getItemLayoutId(viewType), parent, false);
        // Context stays null until the first view holder is inflated.
        context = itemView.getContext();
        return new CommonViewHolder(itemView);
    }

    public void appendItems(List<T> items) {
        if (this.items != null) {
            // The start position is taken before adding, so 10 items plus 5 new ones notifies an
            // insert of range (10, 5). A null list appends nothing and notifies a count of 0.
            int startPos = this.items.size();
            this.items.addAll((items == null) ? new ArrayList<T>() : items);
            notifyItemRangeInserted(startPos, (items == null) ? 0 : items.size());
        } else {
            setItems(items);
        }
    }

    public void setItems(List<T> items) {
        // Removals are notified before the insertion, so the view sees the old rows go away first.
        clearItems();
        this.items = (items == null) ? new ArrayList<T>() : items;
        notifyItemRangeInserted(0, this.items.size());
    }

    public void clearItems() {
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                // A fresh list replaces the old one instead of clearing it, so the list the caller
                // passed in is not emptied.
                this.items = new ArrayList<>();
                notifyItemRangeRemoved(0, size);
            }
        }
    }


    public static class CommonViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        private final SparseArray<View> views;

        public CommonViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            views = new SparseArray<>();
        }

        // unchecked, be careful.
        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int resId) {
            // A missing id caches null, so that lookup runs findViewById again on every call.
            View view = views.get(resId);
            if (view == null) {
                view = itemView.findViewById(resId);
                views.put(resId, view);
            }

            // A wrong target type fails with ClassCastException where the caller assigns the
            // result.
            return (T) view;
        }

        public void setText(int viewId, String text) {
            // The id must refer to a TextView.
            TextView textView = getView(viewId);
            textView.setText(text);
        }

        public void setVisibility(int viewId, int visibility) {
            getView(viewId).setVisibility(visibility);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }
}
