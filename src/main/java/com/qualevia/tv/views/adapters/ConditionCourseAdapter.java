/*
 * Shows courses as cards with a cover image, a name and coloured tag labels, inside a load-more
 * list. bindContent loads the cover with Glide and forwards clicks to the OnCourseClickListener
 * given to setOnCourseClickListener. It also rebuilds the TagView from course.tags, plus one extra
 * label when card_discount is 1, and hides the tag row when there is nothing to show.
 */
package com.qualevia.tv.views.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qualevia.tv.R;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.CourseTag;
import com.qualevia.tv.views.widgets.tagview.TagItem;
import com.qualevia.tv.views.widgets.tagview.TagView;
import com.bumptech.glide.Glide;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.adapters.LoadMoreAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.List;

public class ConditionCourseAdapter extends LoadMoreAdapter {


    public ConditionCourseAdapter( List<ViewItem> items) {
        super(items,R.layout.item_load_more_progress);
    }

    @Override
    public int getContentLayoutId(int viewType) {
        // Every content row uses the same layout, whatever the view type.
        return R.layout.item_condition_course;
    }

    @Override
    public void bindContent(CommonViewHolder holder, int position) {
        final Course course =(Course) items.get(position).model;
        final ImageView courseImg = holder.getView(R.id.course_img);
        Glide.with(context).load(course.img_path).placeholder(R.mipmap.ic_course_default_img).into(courseImg);
        holder.setText(R.id.course_name,course.name);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set.
                if (itemClickListener!=null){
                    itemClickListener.onCourseClick(holder,course);
                }

            }
        });

        if((course.tags!=null && course.tags.size()>0) || course.card_discount ==1){
            TagView labels = holder.getView(R.id.course_lables);
            labels.setVisibility(View.VISIBLE);

            // The TagView may be recycled from another course, so its old tags are cleared before
            // new ones are added.
            labels.removeAllTags();
            if (course.tags != null) {
                for (CourseTag tag: course.tags){
                    TagItem tagItem = new TagItem(tag.name);
                    tagItem.tagTextColor = context.getResources().getColor(R.color.white);
                    tagItem.tagTextSize=8;
                    // Only a 7-character value such as "#1a2b3c" is passed to Color.parseColor; an
                    // empty, shorter or longer value uses the fixed default colour. A 7-character
                    // string that is not a colour still reaches parseColor, which throws
                    // IllegalArgumentException.
                    if(!TextUtils.isEmpty(tag.color) && tag.color.length()==7){
                        tagItem.layoutColor= Color.parseColor(tag.color);

                    }else{
                        tagItem.layoutColor=Color.parseColor("#f48213");

                    }
                    tagItem.layoutBorderSize=0;
                    tagItem.radius=5;
                    labels.addTag(tagItem);

                }
            }

            // The card-discount label goes after the course's own tags, with the same text size,
            // border and radius.
            if(course.card_discount ==1){
                TagItem tagItem = new TagItem("会员免费");
                tagItem.tagTextColor = context.getResources().getColor(R.color.white);
                tagItem.tagTextSize=8;
                tagItem.layoutColor=Color.parseColor("#f48213");
                tagItem.layoutBorderSize=0;
                tagItem.radius=5;
                labels.addTag(tagItem);

            }

        }else{
            // GONE collapses the row, which matters when a recycled holder had shown labels
            // before.
            holder.setVisibility(R.id.course_lables,View.GONE);
        }




    }



    /**
     * Only calls the parent, so load-more handling is entirely the parent's.
     */
    @Override public void onReachEnd(CommonViewHolder holder, int position) {
        super.onReachEnd(holder, position);

    }

    OnCourseClickListener itemClickListener;


    public void setOnCourseClickListener(OnCourseClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    public interface OnCourseClickListener{
       void onCourseClick(CommonViewHolder holder, Course course);

    }
}
