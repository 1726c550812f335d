/*
 * Copies the views of a SeniorFragment layout into its six subject card fields and its main layout
 * field, and sets all seven back to null on unbind. Each lookup uses findRequiredView, so a layout
 * lacking any of these ids ends binding with an error naming that field. castView takes its type
 * from the receiving field: ReflectItemView for the cards and MainLayout for the layout.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;
import com.qualevia.tv.views.widgets.MainLayout;
import com.qualevia.tv.views.widgets.ReflectItemView;

public class SeniorFragment$$ViewBinder<T extends SeniorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_chinese, "field 'cardChinese'");
    target.cardChinese = finder.castView(view, R.id.card_chinese, "field 'cardChinese'");
    view = finder.findRequiredView(source, R.id.card_physics, "field 'cardPhysics'");
    target.cardPhysics = finder.castView(view, R.id.card_physics, "field 'cardPhysics'");
    view = finder.findRequiredView(source, R.id.card_math, "field 'cardMath'");
    target.cardMath = finder.castView(view, R.id.card_math, "field 'cardMath'");
    view = finder.findRequiredView(source, R.id.card_chemistry, "field 'cardChemistry'");
    target.cardChemistry = finder.castView(view, R.id.card_chemistry, "field 'cardChemistry'");
    view = finder.findRequiredView(source, R.id.card_english, "field 'cardEnglish'");
    target.cardEnglish = finder.castView(view, R.id.card_english, "field 'cardEnglish'");
    view = finder.findRequiredView(source, R.id.card_biology, "field 'cardBiology'");
    target.cardBiology = finder.castView(view, R.id.card_biology, "field 'cardBiology'");
    view = finder.findRequiredView(source, R.id.mainlayout, "field 'mainlayout'");
    target.mainlayout = finder.castView(view, R.id.mainlayout, "field 'mainlayout'");
  }

  /**
   * Once this has run, SeniorFragment's onCancel, onConfirm and onRetry find null fields and skip
   * their focus calls instead of dereferencing them.
   */
  @Override public void unbind(T target) {
    target.cardChinese = null;
    target.cardPhysics = null;
    target.cardMath = null;
    target.cardChemistry = null;
    target.cardEnglish = null;
    target.cardBiology = null;
    target.mainlayout = null;
  }
}
