package com.qualevia.tv.views.adapters;

import android.view.View;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.Chapter;
import com.qualevia.tv.models.Section;
import com.mivibex.extendedrecyclerview.adapters.LoadMoreAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.List;

/**
 * The players' catalogue: type 6 rows are chapter titles, type 7 rows are sections that play when
 * clicked, if the purchase rule lets them. The selected row is the one playing; it starts on the
 * given section.
 */
public class PlayerCatelogueAdapter extends LoadMoreAdapter {

    public interface OnSectionClickListener {
        void onSectionClick(int position, Section section);
    }

    private int selectedPosition = -1;
    private OnSectionClickListener onSectionClickListener;

    public PlayerCatelogueAdapter(List<ViewItem> items, Section playingSection) {
        // every page that is not empty may have a next one
        this(1, items, playingSection);
    }

    protected PlayerCatelogueAdapter(int pageSize, List<ViewItem> items, Section playingSection) {
        super(pageSize, items);
        for (int i = 0; i < this.items.size() && selectedPosition < 0; i++) {
            if (this.items.get(i).itemType == 7 && ((Section) this.items.get(i).model).id == playingSection.id) {
                selectedPosition = i;
            }
        }
    }

    public void setOnSectionClickListener(OnSectionClickListener listener) {
        onSectionClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectItem(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    public Section getNextSection(boolean select) {
        return nextSection(select, 0);
    }

    public Section getNextAuditionSection(boolean select) {
        return nextSection(select, 1);
    }

    /**
     * The first section after the selected row: any (rule 0), a free trial (1), or one with a
     * video (2); null when none is listed. With select it becomes the selected row.
     */
    protected Section nextSection(boolean select, int rule) {
        for (int i = selectedPosition + 1; i < items.size(); i++) {
            if (items.get(i).itemType == 7) {
                Section section = (Section) items.get(i).model;
                if (rule == 0 || rule == 1 && section.audition == 1 || rule == 2 && section.cc_id != null && !section.cc_id.isEmpty()) {
                    if (select) {
                        selectItem(i);
                    }
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * The course players' purchase rule: a logged-in user's bought course, or a free trial section.
     */
    protected boolean mayPlay(Section section) {
        return UserSession.getInstance().isLoggedIn() && section.course.isbuy == 1 || section.audition == 1;
    }

    @Override
    public int getContentLayoutId(int viewType) {
        return R.layout.item_player_catelogue;
    }

    @Override
    public void bindContent(CommonViewHolder holder, final int position) {
        ViewItem item = items.get(position);
        holder.itemView.setFocusable(item.itemType == 7);
        holder.itemView.setSelected(position == selectedPosition);
        if (item.itemType == 6) {
            holder.setText(R.id.tv_name, ((Chapter) item.model).name);
            holder.setOnClickListener(null);
        } else {
            final Section section = (Section) item.model;
            holder.setText(R.id.tv_name, section.name);
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mayPlay(section)) {
                        AppUtil.showToast(v.getContext(), "非试学视频，请先加入课程");
                    } else if (onSectionClickListener != null) {
                        onSectionClickListener.onSectionClick(position, section);
                    }
                }
            });
        }
    }
}
