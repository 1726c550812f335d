/*
 * Looks up six required views in the source by resource id and casts each into the matching field
 * of the target fragment. Two of them, refresh and vipAgree, also get debounced click listeners
 * that call the target's refresh and onAgreeClick methods. unbind nulls the same six fields, so
 * bind must run before the fragment reads any of them.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class PayUseZfbFragment$$ViewBinder<T extends PayUseZfbFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vip_period, "field 'vipPeriod'");
    target.vipPeriod = finder.castView(view, R.id.vip_period, "field 'vipPeriod'");
    view = finder.findRequiredView(source, R.id.vip_cost, "field 'vipCost'");
    target.vipCost = finder.castView(view, R.id.vip_cost, "field 'vipCost'");
    view = finder.findRequiredView(source, R.id.zfb_erweima, "field 'zfbErweima'");
    target.zfbErweima = finder.castView(view, R.id.zfb_erweima, "field 'zfbErweima'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
    // This view is both stored and given a click handler, so its description names the field and
    // the method; ButterKnife reports that text if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'refresh'");
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double press
    // does not start two orders.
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

  /**
   * Clears every field that bind set, so the fragment keeps no view references after its view is
   * torn down.
   */
  @Override public void unbind(T target) {
    target.vipPeriod = null;
    target.vipCost = null;
    target.zfbErweima = null;
    target.progressbar = null;
    target.refresh = null;
    target.vipAgree = null;
  }
}
