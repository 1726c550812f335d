/*
 * Connects a ConditionCourseActivity to its inflated layout. bind looks up each required view by
 * id through the finder. It casts the view where the field has a narrower type, stores it on the
 * target and attaches click listeners that forward to the target's two network handlers. unbind
 * clears the same eight fields, so the views are readable only between bind and unbind.
 */
package com.qualevia.tv.activites;

import android.support.v17.leanback.widget.VerticalGridView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class ConditionCourseActivity$$ViewBinder<T extends ConditionCourseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent from the source, and
    // the description string names the field in that failure message.
    view = finder.findRequiredView(source, R.id.condition, "field 'condition'");
    target.condition = (TextView) finder.castView(view, R.id.condition, "field 'condition'");
    view = finder.findRequiredView(source, R.id.item_no_data, "field 'emptyView'");
    // emptyView and errorView are declared as plain View, so they are stored without a cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.item_net_error, "field 'errorView'");
    target.errorView = view;
    view = finder.findRequiredView(source, R.id.net_setting, "field 'netSetting' and method 'onNetSettingClick'");
    target.netSetting = (Button) finder.castView(view, R.id.net_setting, "field 'netSetting'");
    // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a quick
    // double press runs onNetSettingClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNetSettingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.net_reconnect, "field 'netReconnect' and method 'onReconnectClick'");
    target.netReconnect = (Button) finder.castView(view, R.id.net_reconnect, "field 'netReconnect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReconnectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.menu_tip, "field 'menu_tip'");
    target.menu_tip = (LinearLayout) finder.castView(view, R.id.menu_tip, "field 'menu_tip'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'verticalGridView'");
    target.verticalGridView = (VerticalGridView) finder.castView(view, R.id.recycler_view, "field 'verticalGridView'");
  }

  @Override
  public void unbind(T target) {
    // Only the target's references are dropped; the listeners set in bind stay on the views and
    // still hold the target.
    target.condition = null;
    target.emptyView = null;
    target.errorView = null;
    target.netSetting = null;
    target.netReconnect = null;
    target.progress = null;
    target.menu_tip = null;
    target.verticalGridView = null;
  }
}
