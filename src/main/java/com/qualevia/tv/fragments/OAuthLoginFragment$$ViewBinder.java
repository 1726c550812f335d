/*
 * Binds OAuthLoginFragment's QR image and agreement text fields from the layout and clears both in
 * unbind. The agreement text also gets a DebouncingOnClickListener that calls onAgreeClick, so a
 * quick burst of clicks does not open a dialog for each click.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class OAuthLoginFragment$$ViewBinder<T extends OAuthLoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.oauth_erweima, "field 'oauthErweima'");
    target.oauthErweima = finder.castView(view, R.id.oauth_erweima, "field 'oauthErweima'");
    view = finder.findRequiredView(source, R.id.register_agree_text, "field 'registerAgreeText' and method 'onAgreeClick'");
    target.registerAgreeText = finder.castView(view, R.id.register_agree_text, "field 'registerAgreeText'");
    // The listener calls onAgreeClick on the target captured when bind ran.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.oauthErweima = null;
    target.registerAgreeText = null;
  }
}
