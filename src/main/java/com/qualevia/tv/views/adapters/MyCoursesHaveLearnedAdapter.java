/*
 * Lists courses already learned, each with a cover, a name and a subject label, using one layout
 * for every row. Tapping a row opens that course's info screen through Navigator.
 */
package com.qualevia.tv.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.qualevia.tv.R;
import com.qualevia.tv.app.Navigator;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.views.widgets.LabelView;
import com.bumptech.glide.Glide;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;

import java.util.List;

public class MyCoursesHaveLearnedAdapter extends CommonAdapter {

    public MyCoursesHaveLearnedAdapter(List items) {
        super(items);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder,position);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_have_learned_course;

    }

    public void bindItem(CommonViewHolder holder, final int position){
        // Each element is cast straight to Course, so the list passed in must hold Course objects
        // rather than ViewItem wrappers.
        final Course course = (Course) items.get(position);
        final ImageView courseImg = holder.getView(R.id.course_img);
        Glide.with(context).load(course.img_path).placeholder(R.mipmap.ic_course_default_img).into(courseImg);

        holder.setText(R.id.course_name,course.name);

        LabelView labelView = holder.getView(R.id.course_label);
        labelView.setText(course.subjectName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().openCourseInfo(context,course);

            }
        });
    }



}
