/*
 * Connects PayActivity's avatar, name, fragment container and two payment-method tabs to their
 * layout views by id. unbind clears the same five fields.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class PayActivity$$ViewBinder<T extends com.qualevia.tv.activites.PayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws on a missing id, so binding stops at the first absent view.
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    // PayActivity adds its payment fragments into this container, so its id must match the one
    // used in the activity's fragment transactions.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.pay_use_zfb, "field 'payUseZfb'");
    target.payUseZfb = finder.castView(view, R.id.pay_use_zfb, "field 'payUseZfb'");
    view = finder.findRequiredView(source, R.id.pay_use_wx, "field 'payUseWx'");
    target.payUseWx = finder.castView(view, R.id.pay_use_wx, "field 'payUseWx'");
  }

  @Override public void unbind(T target) {
    target.userHead = null;
    target.userName = null;
    target.container = null;
    target.payUseZfb = null;
    target.payUseWx = null;
  }
}
