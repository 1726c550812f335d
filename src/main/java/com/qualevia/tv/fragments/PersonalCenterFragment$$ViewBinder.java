/*
 * Binds twelve required views of the personal center layout into the target fragment's fields by
 * resource id. Three of these views also receive debounced click listeners that forward to the
 * target's aboutUs, onVersionUpdae and onLoginClick methods. unbind nulls all twelve fields again.
 * Because every lookup uses findRequiredView, a layout missing any of these ids stops binding with
 * the field description given here, and the fields after it stay unset.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class PersonalCenterFragment$$ViewBinder<T extends PersonalCenterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_grade, "field 'userGrade'");
    target.userGrade = finder.castView(view, R.id.user_grade, "field 'userGrade'");
    view = finder.findRequiredView(source, R.id.user_num, "field 'userNum'");
    target.userNum = finder.castView(view, R.id.user_num, "field 'userNum'");
    view = finder.findRequiredView(source, R.id.card_login, "field 'cardLogin'");
    target.cardLogin = finder.castView(view, R.id.card_login, "field 'cardLogin'");
    // The about_us id is bound to the field cardAboutUs, so the field name and the id differ; the
    // description string uses the field name.
    view = finder.findRequiredView(source, R.id.about_us, "field 'cardAboutUs' and method 'aboutUs'");
    target.cardAboutUs = finder.castView(view, R.id.about_us, "field 'cardAboutUs'");
    // Debouncing drops clicks that follow too closely, so a double press opens AboutActivity only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.aboutUs();
      }
    });
    view = finder.findRequiredView(source, R.id.card_download_app, "field 'cardDownloadApp'");
    target.cardDownloadApp = finder.castView(view, R.id.card_download_app, "field 'cardDownloadApp'");
    // The method name onVersionUpdae is spelled as in the fragment. Renaming it there means
    // changing this string and the call below together.
    view = finder.findRequiredView(source, R.id.card_version_update, "field 'cardVersionUpdate' and method 'onVersionUpdae'");
    target.cardVersionUpdate = finder.castView(view, R.id.card_version_update, "field 'cardVersionUpdate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVersionUpdae();
      }
    });
    view = finder.findRequiredView(source, R.id.mainlayout, "field 'mainlayout'");
    target.mainlayout = finder.castView(view, R.id.mainlayout, "field 'mainlayout'");
    // loginLogout is both stored and clickable. The listener is attached even when the fragment
    // later hides the button, since binding runs first.
    view = finder.findRequiredView(source, R.id.login_logout, "field 'loginLogout' and method 'onLoginClick'");
    target.loginLogout = finder.castView(view, R.id.login_logout, "field 'loginLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.app_version_name, "field 'appVersionName'");
    target.appVersionName = finder.castView(view, R.id.app_version_name, "field 'appVersionName'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
  }

  /**
   * Clears every field that bind set. After this, the fragment's own null checks on cardAboutUs
   * and mainlayout are what keep its focus callbacks from failing.
   */
  @Override public void unbind(T target) {
    target.userHead = null;
    target.userName = null;
    target.userGrade = null;
    target.userNum = null;
    target.cardLogin = null;
    target.cardAboutUs = null;
    target.cardDownloadApp = null;
    target.cardVersionUpdate = null;
    target.mainlayout = null;
    target.loginLogout = null;
    target.appVersionName = null;
    target.tvVersion = null;
  }
}
