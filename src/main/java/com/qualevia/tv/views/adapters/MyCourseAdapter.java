/*
 * Binds the user's course grid, where each ViewItem's itemType picks the row. Type 1 is a course
 * card with cover, subject label and name; every other type uses the have-learned layout, and type
 * 8 only gets its reflection set. getItemViewType returns itemType directly, so the same values
 * drive both layout choice and binding. Clicks on any row go to the listener given to
 * setItemClickListener.
 */
package com.qualevia.tv.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.qualevia.tv.R;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.views.widgets.LabelView;
import com.qualevia.tv.views.widgets.ReflectCornerView;
import com.bumptech.glide.Glide;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.List;

public class MyCourseAdapter  extends CommonAdapter<ViewItem>{
    public MyCourseAdapter(List items) {
        super(items);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes binding through bindItem with the holder cast to CommonViewHolder.
        bindItem((CommonViewHolder) holder,position);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.item_my_courses;
        }else {
            return R.layout.item_my_courses_have_learned;
        }

    }

    public void bindItem(CommonViewHolder holder, int position){
        final ViewItem viewItem= items.get(position);
        int itemType = getItemViewType(position);


        if (itemType == 1) {
            final Course course =(Course) viewItem.model;
            final ImageView courseImg = holder.getView(R.id.course_img);
            Glide.with(context).load(course.img_path).placeholder(R.mipmap.ic_course_default_img).into(courseImg);

            ReflectCornerView reflectCornerView  = holder.getView(R.id.item_my_course);

            LabelView labelView = holder.getView(R.id.course_label);
            labelView.setText(course.subjectName);

            // Even positions draw without reflection and odd ones with it, e.g. positions 0 and 2
            // plain, 1 and 3 reflected; this is set on every bind because holders are recycled.
            if(position%2==0){
                reflectCornerView.setReflection(false);

            }else{
                reflectCornerView.setReflection(true);

            }

            holder.setText(R.id.course_name,course.name);


        }else if (itemType == 8) {
            ReflectCornerView reflectCornerView  = holder.getView(R.id.item_my_course);

            if(position%2==0){
                reflectCornerView.setReflection(false);

            }else{
                reflectCornerView.setReflection(true);

            }

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored without a listener; the listener gets the whole ViewItem, so
                // it can tell type 1 rows from the others.
                if (itemClickListener!=null){
                    itemClickListener.onItemClick(holder,viewItem);
                }

            }
        });


    }




    OnCourseItemClickListener itemClickListener;


    public void setItemClickListener(OnCourseItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @Override public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    public interface OnCourseItemClickListener{
       void onItemClick(CommonViewHolder holder, ViewItem viewItem);
    }

}
