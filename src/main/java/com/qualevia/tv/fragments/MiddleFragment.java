/*
 * Shows a tab of subject cards and opens a filtered course listing when one is clicked. One search
 * condition is created on attach with a fixed group value. Each click overwrites its subject id
 * with the card's subject constant and hands it to the Navigator, so the same object is reused
 * across clicks. The onCancel, onConfirm and onRetry callbacks move or clear focus inside the tab.
 * On view creation the fragment subscribes to BooleanHolder events on the RxBus, which it only
 * logs.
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

public class MiddleFragment extends TabFragment implements  View.OnClickListener{

    public static MiddleFragment newInstance(){
        MiddleFragment fragment = new MiddleFragment();
        return fragment;
    }
    @Bind(R.id.card_math)
    ReflectItemView cardMath;
    @Bind(R.id.card_english)
    ReflectItemView cardEnglish;
    @Bind(R.id.card_physics)
    ReflectItemView cardPhysics;
    @Bind(R.id.card_chinese)
    ReflectItemView cardChinese;
    @Bind(R.id.card_chemistry)
    ReflectItemView cardChemistry;

    @Bind(R.id.mainlayout)
    MainLayout mainlayout;

    /**
     * Created in onAttach, so it exists before any click reaches onClick; its group stays fixed
     * while subject_id changes with each click.
     */
    ConditionCourseActivity.SearchCondition searchCondition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchCondition=new ConditionCourseActivity.SearchCondition();
        searchCondition.group="cz";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Three cards get position tag 0 under the tag_view_postion key; cardPhysics and
        // cardChemistry get no tag here.
        cardMath.setTag(R.integer.tag_view_postion, 0);
        cardEnglish.setTag(R.integer.tag_view_postion, 0);
        cardChinese.setTag(R.integer.tag_view_postion, 0);

        // All five cards share this fragment as their click listener, and onClick tells them apart
        // by view id.
        cardChemistry.setOnClickListener(this);
        cardMath.setOnClickListener(this);
        cardEnglish.setOnClickListener(this);
        cardPhysics.setOnClickListener(this);
        cardChinese.setOnClickListener(this);

        // The base class's applySchedulers transformer is applied before subscribing; each
        // BooleanHolder event only produces a debug log line.
        RxBus.getInstance().toObservable(BooleanHolder.class)
                .compose(this.<BooleanHolder>applySchedulers())
                .subscribe(new Subscriber<BooleanHolder>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }


                    @Override
                    public void onNext(BooleanHolder booleanHolder) {
                        onUserEvent(booleanHolder);
                    }

                    public void onUserEvent(BooleanHolder event) {
                        Logger.d("userEvent", new Object[0]);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_middle;
    }

    @Override
    public String getTitle() {
        return "初中";
    }

    @Override
    public void onCancel() {
        // The null check matters because the card fields are null before binding and after unbind
        // clears them.
        Logger.d("focusMoveToLeft", new Object[0]);
        if (cardMath != null) {
            cardMath.requestFocus();
        }
    }

    @Override
    public void onConfirm() {
        Logger.d("focusMoveToRight", new Object[0]);
        if (cardChinese != null){
            cardChinese.requestFocus();

        }
    }

    @Override
    public void onRetry() {
        // Unlike onCancel and onConfirm, mainlayout is not null-checked here, so this must run
        // only while the view is bound.
        mainlayout.clearContentFocus();
    }

    @Override
    public void onClick(View v) {
        // Example: a click on card_physics sets subject_id to PHYSICS_ID and opens the condition
        // screen. An id other than the five cards falls to default and does nothing.
        switch (v.getId()){
            case R.id.card_math:
                searchCondition.subject_id=TabFragment.MATH_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_english:
                searchCondition.subject_id=TabFragment.ENGLISH_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_physics:
                searchCondition.subject_id=TabFragment.PHYSICS_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_chinese:
                searchCondition.subject_id=TabFragment.CHINESE_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            case R.id.card_chemistry:
                searchCondition.subject_id=TabFragment.CHEMISTRY_ID;
                Navigator.getInstance().openCondition(getActivity(), searchCondition);
                break;
            default:
                break;
        }

    }
}
