/*
 * Binds VIP shop rows from ViewItems. getItemViewType returns each item's itemType, and
 * getItemLayoutId turns that into the product layout for 9 and the activation layout otherwise.
 * bindItem fills the name and price of product rows, and every row passes clicks to the
 * OnProductClickListener.
 */
package com.qualevia.tv.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualevia.tv.R;
import com.qualevia.tv.models.VipProduct;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.List;

/**
 * The VIP shop row: item type 9 is a VipProduct card, item type 10 the activation card.
 */
public class VipAdapter extends CommonAdapter<ViewItem> {

    public VipAdapter(List<ViewItem> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires holders created as CommonViewHolder, or this throws
        // ClassCastException.
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Any type other than 9, not only 10, gets the activation layout.
        if (viewType == 9) {
            return R.layout.item_vip_product;
        } else {
            return R.layout.item_vip_activate;
        }
    }

    public void bindItem(final CommonViewHolder holder, int position) {
        final ViewItem viewItem = items.get(position);
        // Rows that are not type 9 get no text set, only the click listener below.
        if (viewItem.itemType == 9) {
            VipProduct product = (VipProduct) viewItem.model;
            holder.setText(R.id.vip_name, product.product_name);
            // The price is turned into a string and joined to the fixed suffix.
            holder.setText(R.id.vip_price, product.price + "元");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after binding still gets
                // clicks; while it is null, clicks do nothing.
                if (productClickListener != null) {
                    productClickListener.onProductClick(holder, viewItem);
                }
            }
        });
    }

    OnProductClickListener productClickListener;

    public void setProductClickListener(OnProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    /**
     * The view type is the item's own itemType, which getItemLayoutId maps to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    public interface OnProductClickListener {
        void onProductClick(CommonViewHolder holder, ViewItem item);
    }
}
