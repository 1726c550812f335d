/*
 * One button per Grade, labelled with grade.label. onBindViewHolder casts the holder to
 * CommonViewHolder and passes it to bindItem, whose click handler hands the holder and grade to
 * the OnGradeClickListener if one is set.
 */
package com.qualevia.tv.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualevia.tv.R;
import com.qualevia.tv.models.Grade;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;

import java.util.List;

/**
 * The grade row of the VIP shop: one button a grade.
 */
public class VipGradeAdapter extends CommonAdapter<Grade> {

    public VipGradeAdapter(List<Grade> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_vip_grade;
    }

    public void bindItem(final CommonViewHolder holder, int position) {
        final Grade grade = items.get(position);
        holder.setText(R.id.grade_name, grade.label);
        // Each bind sets a new listener that replaces the one from the holder's earlier position,
        // so a reused holder reports its current grade.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so setting it after binding still
                // works; while it is null, clicks are ignored.
                if (gradeClickListener != null) {
                    gradeClickListener.onGradeClick(holder, grade);
                }
            }
        });
    }

    OnGradeClickListener gradeClickListener;

    public void setGradeClickListener(OnGradeClickListener gradeClickListener) {
        this.gradeClickListener = gradeClickListener;
    }

    public interface OnGradeClickListener {
        void onGradeClick(CommonViewHolder holder, Grade grade);
    }
}
