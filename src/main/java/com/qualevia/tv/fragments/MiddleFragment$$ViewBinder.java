/*
 * Connects MiddleFragment's view fields to the views in its layout and disconnects them again.
 * bind looks up each id in the source through the Finder, which requires the view to exist, then
 * casts it to the field's type. unbind nulls the same six fields, so the fragment holds no view
 * references after that.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class MiddleFragment$$ViewBinder<T extends MiddleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only names the field in the error raised when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.card_math, "field 'cardMath'");
    target.cardMath = finder.castView(view, R.id.card_math, "field 'cardMath'");
    view = finder.findRequiredView(source, R.id.card_english, "field 'cardEnglish'");
    target.cardEnglish = finder.castView(view, R.id.card_english, "field 'cardEnglish'");
    view = finder.findRequiredView(source, R.id.card_physics, "field 'cardPhysics'");
    target.cardPhysics = finder.castView(view, R.id.card_physics, "field 'cardPhysics'");
    view = finder.findRequiredView(source, R.id.card_chinese, "field 'cardChinese'");
    target.cardChinese = finder.castView(view, R.id.card_chinese, "field 'cardChinese'");
    view = finder.findRequiredView(source, R.id.card_chemistry, "field 'cardChemistry'");
    target.cardChemistry = finder.castView(view, R.id.card_chemistry, "field 'cardChemistry'");
    view = finder.findRequiredView(source, R.id.mainlayout, "field 'mainlayout'");
    target.mainlayout = finder.castView(view, R.id.mainlayout, "field 'mainlayout'");
  }

  @Override public void unbind(T target) {
    target.cardMath = null;
    target.cardEnglish = null;
    target.cardPhysics = null;
    target.cardChinese = null;
    target.cardChemistry = null;
    target.mainlayout = null;
  }
}
