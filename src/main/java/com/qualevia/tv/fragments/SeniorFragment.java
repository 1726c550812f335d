/*
 * Shows a tab page of six subject cards. A click sets the matching subject id on a search
 * condition, whose group is set once in onAttach, and opens the condition screen through
 * Navigator. Once the view exists, the fragment also subscribes to BooleanHolder events on RxBus,
 * composed through bindLifecycle(), and writes only a debug log for each one. TabFragment's switch
 * hooks call onCancel, onConfirm and onRetry, which focus the Chinese or English card or clear
 * focus from the main layout.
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
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.views.widgets.MainLayout;
import com.qualevia.tv.views.widgets.ReflectItemView;
import com.orhanobut.logger.Logger;

import rx.Subscriber;

public class SeniorFragment extends TabFragment implements View.OnClickListener {
    @Bind(R.id.card_chinese)
    ReflectItemView cardChinese;
    @Bind(R.id.card_math)
    ReflectItemView cardMath;
    @Bind(R.id.card_physics)
    ReflectItemView cardPhysics;
    @Bind(R.id.card_chemistry)
    ReflectItemView cardChemistry;
    @Bind(R.id.card_english)
    ReflectItemView cardEnglish;
    @Bind(R.id.card_biology)
    ReflectItemView cardBiology;
    @Bind(R.id.mainlayout)
    MainLayout mainlayout;
    /**
     * Created in onAttach and shared by all six card clicks; each click overwrites subject_id
     * before handing the same object to openCondition.
     */
    ConditionCourseActivity.SearchCondition searchCondition;

    public static SeniorFragment newInstance() {
        return new SeniorFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchCondition = new ConditionCourseActivity.SearchCondition();
        searchCondition.group = "gz";

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // first-row position marker
        cardChinese.setTag(R.integer.tag_view_postion, 0);
        // Only the Chinese, math and English cards carry 0 under this key, the value
        // handleDpadUpKey looks for; physics, chemistry and biology stay untagged.
        cardMath.setTag(R.integer.tag_view_postion, 0);
        cardEnglish.setTag(R.integer.tag_view_postion, 0);
        cardChinese.setOnClickListener(this);
        cardPhysics.setOnClickListener(this);
        cardMath.setOnClickListener(this);
        cardChemistry.setOnClickListener(this);
        cardEnglish.setOnClickListener(this);
        cardBiology.setOnClickListener(this);
        // The stream is typed by BooleanHolder, but the raw Subscriber receives Object, so onNext
        // casts back before passing the event on. Completion and errors do nothing here.
        RxBus.getInstance().toObservable(BooleanHolder.class)
                .compose(bindLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onUserEvent((BooleanHolder) o);
                    }

                    public void onUserEvent(final BooleanHolder userEvent) {
                        Logger.d("userEvent", new Object[0]);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_senior;
    }

    @Override
    public String getTitle() {
        return "高中";
    }

    @Override
    public void onCancel() {
        // Called from TabFragment.requestContentFocus and onSwitchInFromRight, so entering the
        // page from the tab bar or from the right lands on the Chinese card.
        if (cardChinese != null) {
            cardChinese.requestFocus();
        }
    }

    @Override
    public void onConfirm() {
        // Called from onSwitchInFromLeft, so arriving from the left lands on the English card.
        if (cardEnglish != null) {
            cardEnglish.requestFocus();
        }
    }

    @Override
    public void onRetry() {
        // Called from onTabLeave when the pager moves away; the null check skips it once unbind
        // has cleared the field.
        if (mainlayout != null) {
            mainlayout.clearContentFocus();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids outside this list fall to default and do nothing. Each listed card follows the same
        // flow and differs only in the TabFragment constant; the physics card, for example, sends
        // PHYSICS_ID, 11.
        switch (view.getId()) {
            case R.id.card_chinese:
                searchCondition.subject_id = TabFragment.CHINESE_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_physics:
                searchCondition.subject_id = TabFragment.PHYSICS_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_math:
                searchCondition.subject_id = TabFragment.MATH_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_chemistry:
                searchCondition.subject_id = TabFragment.CHEMISTRY_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_english:
                searchCondition.subject_id = TabFragment.ENGLISH_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_biology:
                searchCondition.subject_id = TabFragment.BIOLOGY_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            default:
                break;
        }

    }
}
