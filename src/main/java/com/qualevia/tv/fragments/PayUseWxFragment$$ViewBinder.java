/*
 * Binds PayUseWxFragment's six view fields to its layout and clears them again in unbind. Two of
 * the views also carry click handlers: the refresh container calls refresh, which reloads the
 * order, and the agreement text calls onAgreeClick. Both handlers are DebouncingOnClickListener
 * instances, so a burst of clicks does not start several order requests or open several dialogs.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class PayUseWxFragment$$ViewBinder<T extends PayUseWxFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vip_period, "field 'vipPeriod'");
    target.vipPeriod = finder.castView(view, R.id.vip_period, "field 'vipPeriod'");
    view = finder.findRequiredView(source, R.id.vip_cost, "field 'vipCost'");
    target.vipCost = finder.castView(view, R.id.vip_cost, "field 'vipCost'");
    view = finder.findRequiredView(source, R.id.wx_erweima, "field 'wxErweima'");
    target.wxErweima = finder.castView(view, R.id.wx_erweima, "field 'wxErweima'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
    // One lookup serves both the field and the click handler, so the description names both; a
    // missing view fails the bind with that message.
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'refresh'");
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refresh();
      }
    });
    view = finder.findRequiredView(source, R.id.vip_agree_text, "field 'vipAgree' and method 'onAgreeClick'");
    target.vipAgree = finder.castView(view, R.id.vip_agree_text, "field 'vipAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.vipPeriod = null;
    target.vipCost = null;
    target.wxErweima = null;
    target.progressbar = null;
    target.refresh = null;
    target.vipAgree = null;
  }
}
