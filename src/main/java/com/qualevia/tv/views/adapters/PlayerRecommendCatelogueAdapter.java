package com.qualevia.tv.views.adapters;

import com.qualevia.tv.models.Section;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.List;

/**
 * The home player's list: all of a course's sections (type 7 rows) at once, so it never loads
 * more. Every one of them plays.
 */
public class PlayerRecommendCatelogueAdapter extends PlayerCatelogueAdapter {

    public PlayerRecommendCatelogueAdapter(List<ViewItem> sections, Section playingSection) {
        super(Integer.MAX_VALUE, sections, playingSection);
    }

    @Override
    protected boolean mayPlay(Section section) {
        return true;
    }

    public Section nextPlayableSection(boolean select) {
        return nextSection(select, 2);
    }
}
