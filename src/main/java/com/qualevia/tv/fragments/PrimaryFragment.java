/*
 * Shows a tab page of four subject cards and turns a card click into a call to
 * Navigator.openCondition with one shared search condition. The condition's group is fixed in
 * onAttach and its subject id is set on each click. The focus hooks that TabFragment calls on tab
 * changes move focus to the math or Chinese card, or clear it from the main layout. onAttach must
 * run before any click, since onClick writes into the condition created there.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;

import com.qualevia.tv.R;
import com.qualevia.tv.activites.ConditionCourseActivity;
import com.qualevia.tv.app.Navigator;
import com.qualevia.tv.views.widgets.MainLayout;
import com.qualevia.tv.views.widgets.ReflectItemView;

/**
 * Description：${小学页面}
 */
public class PrimaryFragment extends TabFragment implements View.OnClickListener {

    @Bind(R.id.card_math)
    ReflectItemView cardMath;
    @Bind(R.id.card_english)
    ReflectItemView cardEnglish;
    @Bind(R.id.card_football)
    ReflectItemView cardFootball;
    @Bind(R.id.card_chinese)
    ReflectItemView cardChinese;
    @Bind(R.id.mainlayout)
    MainLayout mainlayout;
    /**
     * One instance serves every click, and only subject_id changes between clicks, so each click
     * overwrites the value left by the one before.
     */
    ConditionCourseActivity.SearchCondition searchCondition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchCondition = new ConditionCourseActivity.SearchCondition();
        searchCondition.group = "xx";

    }

    public static PrimaryFragment newInstance() {
        PrimaryFragment primaryFragment = new PrimaryFragment();
        return primaryFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // first-row position marker
        cardMath.setTag(R.integer.tag_view_postion, 0);
        // A 0 under this key is what handleDpadUpKey checks before sending focus up; the football
        // card gets no tag, so a DPAD_UP from it is not redirected.
        cardEnglish.setTag(R.integer.tag_view_postion, 0);
        cardChinese.setTag(R.integer.tag_view_postion, 0);
        cardMath.setOnClickListener(this);
        cardEnglish.setOnClickListener(this);
        cardChinese.setOnClickListener(this);
        cardFootball.setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_primary;
    }


    @Override
    public String getTitle() {
        return "小学";
    }

    @Override
    public void onCancel() {
        // Reached through TabFragment.requestContentFocus and onSwitchInFromRight; the null check
        // covers calls after unbind has cleared the field.
        if (cardMath != null) {
            cardMath.requestFocus();
        }
    }

    @Override
    public void onConfirm() {
        // Reached through onSwitchInFromLeft, so entering from the left lands on the Chinese card.
        if (cardChinese != null) {
            cardChinese.requestFocus();
        }

    }

    @Override
    public void onRetry() {
        if (mainlayout != null) {
            mainlayout.clearContentFocus();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_math:
                searchCondition.subject_id = TabFragment.MATH_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_english:
                searchCondition.subject_id = TabFragment.ENGLISH_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_chinese:
                searchCondition.subject_id = TabFragment.CHINESE_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_football:
                searchCondition.subject_id = TabFragment.FOOTBALL_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            default:
                break;
        }

    }
}
