/*
 * Binds CourseInfoActivity's layout views to its package-visible fields through ButterKnife's
 * Finder, and connects the network-error view's two buttons to the activity's click methods. Every
 * lookup uses findRequiredView, so a layout that lacks one of these ids fails the whole bind. The
 * quoted strings only name the field or method in the failure message. unbind clears the same
 * seven fields; the click listeners stay on the views.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class CourseInfoActivity$$ViewBinder<T extends CourseInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_info_head, "field 'courseInfoHead'");
    target.courseInfoHead = finder.castView(view, R.id.course_info_head, "field 'courseInfoHead'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.course_outof_date, "field 'overImage'");
    target.overImage = finder.castView(view, R.id.course_outof_date, "field 'overImage'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
    // errorView is declared as a plain View, so the found view is assigned directly with no
    // castView check.
    view = finder.findRequiredView(source, R.id.item_net_error, "field 'errorView'");
    target.errorView = view;
    view = finder.findRequiredView(source, R.id.net_setting, "field 'netSetting' and method 'onNetSettingClick'");
    target.netSetting = finder.castView(view, R.id.net_setting, "field 'netSetting'");
    // DebouncingOnClickListener drops further clicks that arrive right after one it has just
    // handled, so a repeated press of the remote's OK key opens Settings only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNetSettingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.net_reconnect, "field 'netReconnect' and method 'onReconnectClick'");
    target.netReconnect = finder.castView(view, R.id.net_reconnect, "field 'netReconnect'");
    // Retry is debounced too, so quick repeat presses don't start several overlapping loadCourse
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReconnectClick();
      }
    });
  }

  /**
   * Only the field references are dropped here; the views and their listeners are left as they
   * are.
   */
  @Override public void unbind(T target) {
    target.courseInfoHead = null;
    target.viewpager = null;
    target.overImage = null;
    target.progressBar = null;
    target.errorView = null;
    target.netSetting = null;
    target.netReconnect = null;
  }
}
