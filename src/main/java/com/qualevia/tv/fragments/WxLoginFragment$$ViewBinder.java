/*
 * Wires the login fragment's four views to its fields and its two click handlers, then clears
 * those fields on unbind. bind looks up each required view by id in the source, casts it into the
 * matching target field, and gives the agreement text and the refresh container a debouncing click
 * listener that calls the fragment's method of the same purpose.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class WxLoginFragment$$ViewBinder<T extends com.qualevia.tv.fragments.WxLoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for the two ids that need both a field and a listener, so each of those ids
    // is looked up only once.
    View view;
    view = finder.findRequiredView(source, R.id.register_agree_text, "field 'registerAgreeText' and method 'onAgreeClick'");
    target.registerAgreeText = finder.castView(view, R.id.register_agree_text, "field 'registerAgreeText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
    target.wxErweima = finder.castView(finder.findRequiredView(source, R.id.wx_erweima, "field 'wxErweima'"), R.id.wx_erweima, "field 'wxErweima'");
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'"), R.id.progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'refresh'");
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.registerAgreeText = null;
    target.wxErweima = null;
    target.progressBar = null;
    target.refresh = null;
  }
}
