/*
 * Wires the home fragment's nineteen view fields to their layout ids and adds two click handlers.
 * bind looks up each id in source through the finder, casts the view to the field's declared type
 * and stores it on target. For the course and VIP cards it also installs a listener that calls
 * back into the fragment. unbind clears every field that bind set, so the fields are usable only
 * between the two calls.
 */
package com.qualevia.tv.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;
import com.qualevia.tv.views.widgets.MainLayout;
import com.qualevia.tv.views.widgets.ReflectItemView;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;

/**
 * The type parameter lets the binder serve HomePageFragment or a subclass; it writes the
 * fragment's package-private fields directly, which needs this same package.
 */
public class HomePageFragment$$ViewBinder<T extends HomePageFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error quoting the description string when an id is absent, so a
   * layout lacking any of these ids stops binding at that lookup instead of leaving a field null.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_mi_story, "field 'cardMiStory'");
    target.cardMiStory = finder.castView(view, R.id.card_mi_story, "field 'cardMiStory'");
    view = finder.findRequiredView(source, R.id.card_naughty_pinyin, "field 'cardNaughtyPinyin'");
    target.cardNaughtyPinyin = finder.castView(view, R.id.card_naughty_pinyin, "field 'cardNaughtyPinyin'");
    view = finder.findRequiredView(source, R.id.card_contradiction_stroy, "field 'cardContradictionStroy'");
    target.cardContradictionStroy = finder.castView(view, R.id.card_contradiction_stroy, "field 'cardContradictionStroy'");
    view = finder.findRequiredView(source, R.id.card_fruits, "field 'cardFruits'");
    target.cardFruits = finder.castView(view, R.id.card_fruits, "field 'cardFruits'");
    view = finder.findRequiredView(source, R.id.card_football, "field 'cardFootBall'");
    target.cardFootBall = finder.castView(view, R.id.card_football, "field 'cardFootBall'");
    view = finder.findRequiredView(source, R.id.mainlayout, "field 'mainlayout'");
    target.mainlayout = finder.castView(view, R.id.mainlayout, "field 'mainlayout'");
    // The description names both the field and the click method, so a failed lookup reports both;
    // the same view then receives the click listener.
    view = finder.findRequiredView(source, R.id.card_my_course, "field 'cardMyCourse' and method 'onCourseClick'");
    target.cardMyCourse = finder.castView(view, R.id.card_my_course, "field 'cardMyCourse'");
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive while an earlier one is
    // still being handled, so a quick double press on the card runs onCourseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCourseClick();
      }
    });
    // Same pattern as the course card: the field is stored first, then a debounced listener that
    // calls vipClick.
    view = finder.findRequiredView(source, R.id.card_my_vip, "field 'cardMyVip' and method 'vipClick'");
    target.cardMyVip = finder.castView(view, R.id.card_my_vip, "field 'cardMyVip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.vipClick();
      }
    });
    // The five image and text pairs get no listener here; the fragment fills them and sets
    // listeners on the separate card views.
    view = finder.findRequiredView(source, R.id.home_rec1, "field 'homeRec1'");
    target.homeRec1 = finder.castView(view, R.id.home_rec1, "field 'homeRec1'");
    view = finder.findRequiredView(source, R.id.home_rec1_text, "field 'homeRec1Text'");
    target.homeRec1Text = finder.castView(view, R.id.home_rec1_text, "field 'homeRec1Text'");
    view = finder.findRequiredView(source, R.id.home_rec2, "field 'homeRec2'");
    target.homeRec2 = finder.castView(view, R.id.home_rec2, "field 'homeRec2'");
    view = finder.findRequiredView(source, R.id.home_rec2_text, "field 'homeRec2Text'");
    target.homeRec2Text = finder.castView(view, R.id.home_rec2_text, "field 'homeRec2Text'");
    view = finder.findRequiredView(source, R.id.home_rec3, "field 'homeRec3'");
    target.homeRec3 = finder.castView(view, R.id.home_rec3, "field 'homeRec3'");
    view = finder.findRequiredView(source, R.id.home_rec3_text, "field 'homeRec3Text'");
    target.homeRec3Text = finder.castView(view, R.id.home_rec3_text, "field 'homeRec3Text'");
    view = finder.findRequiredView(source, R.id.home_rec4, "field 'homeRec4'");
    target.homeRec4 = finder.castView(view, R.id.home_rec4, "field 'homeRec4'");
    view = finder.findRequiredView(source, R.id.home_rec4_text, "field 'homeRec4Text'");
    target.homeRec4Text = finder.castView(view, R.id.home_rec4_text, "field 'homeRec4Text'");
    view = finder.findRequiredView(source, R.id.vip_info, "field 'vipInfo'");
    target.vipInfo = finder.castView(view, R.id.vip_info, "field 'vipInfo'");
    view = finder.findRequiredView(source, R.id.home_rec5, "field 'homeRec5'");
    target.homeRec5 = finder.castView(view, R.id.home_rec5, "field 'homeRec5'");
    view = finder.findRequiredView(source, R.id.home_rec5_text, "field 'homeRec5Text'");
    target.homeRec5Text = finder.castView(view, R.id.home_rec5_text, "field 'homeRec5Text'");
  }

  @Override
  public void unbind(T target) {
    target.cardMiStory = null;
    target.cardNaughtyPinyin = null;
    target.cardContradictionStroy = null;
    target.cardFruits = null;
    target.cardFootBall = null;
    target.mainlayout = null;
    target.cardMyCourse = null;
    target.cardMyVip = null;
    target.homeRec1 = null;
    target.homeRec1Text = null;
    target.homeRec2 = null;
    target.homeRec2Text = null;
    target.homeRec3 = null;
    target.homeRec3Text = null;
    target.homeRec4 = null;
    target.homeRec4Text = null;
    target.vipInfo = null;
    target.homeRec5 = null;
    target.homeRec5Text = null;
  }
}
