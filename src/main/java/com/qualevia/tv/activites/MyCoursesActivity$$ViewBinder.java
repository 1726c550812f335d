/*
 * Wires MyCoursesActivity's views and click handlers. bind looks up each id in source, stores the
 * extended list and the settings button in the target's fields, and attaches debounced listeners
 * that call onNetSettingClick and onReconnectClick; unbind nulls the two fields.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class MyCoursesActivity$$ViewBinder<T extends MyCoursesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.extendedlist, "field 'extendedlist'");
    target.extendedlist = finder.castView(view, R.id.extendedlist, "field 'extendedlist'");
    view = finder.findRequiredView(source, R.id.net_setting, "field 'netSetting' and method 'onNetSettingClick'");
    target.netSetting = finder.castView(view, R.id.net_setting, "field 'netSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onNetSettingClick();
      }
    });
    // The reconnect button gets a listener only; no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.net_reconnect, "method 'onReconnectClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onReconnectClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.extendedlist = null;
    target.netSetting = null;
  }
}
