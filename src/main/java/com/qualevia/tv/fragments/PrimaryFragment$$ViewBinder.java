/*
 * Copies the views of a PrimaryFragment layout into its four card fields and its main layout
 * field, and nulls all five on unbind. bind needs the fragment's view to exist. After unbind,
 * fragment code that reads these fields finds null, which PrimaryFragment's focus methods check
 * for.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;
import com.qualevia.tv.views.widgets.MainLayout;
import com.qualevia.tv.views.widgets.ReflectItemView;

public class PrimaryFragment$$ViewBinder<T extends PrimaryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted field description when its id is absent from
   * source, so a layout missing any of these ids stops binding at that view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_math, "field 'cardMath'");
    target.cardMath = finder.castView(view, R.id.card_math, "field 'cardMath'");
    view = finder.findRequiredView(source, R.id.card_english, "field 'cardEnglish'");
    target.cardEnglish = finder.castView(view, R.id.card_english, "field 'cardEnglish'");
    view = finder.findRequiredView(source, R.id.card_football, "field 'cardFootball'");
    target.cardFootball = finder.castView(view, R.id.card_football, "field 'cardFootball'");
    view = finder.findRequiredView(source, R.id.card_chinese, "field 'cardChinese'");
    target.cardChinese = finder.castView(view, R.id.card_chinese, "field 'cardChinese'");
    view = finder.findRequiredView(source, R.id.mainlayout, "field 'mainlayout'");
    target.mainlayout = finder.castView(view, R.id.mainlayout, "field 'mainlayout'");
  }

  @Override public void unbind(T target) {
    target.cardMath = null;
    target.cardEnglish = null;
    target.cardFootball = null;
    target.cardChinese = null;
    target.mainlayout = null;
  }
}
