/*
 * Wires the four login-screen views of a LoginActivity from a layout source into its fields, and
 * clears them again. bind looks up each id as a required view and casts it to the field's declared
 * type; unbind nulls the same four fields so the target stops holding the views.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field in the error ButterKnife raises when this id is
    // missing from the source.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.qualevia_login, "field 'qualeviaLogin'");
    target.qualeviaLogin = finder.castView(view, R.id.qualevia_login, "field 'qualeviaLogin'");
    view = finder.findRequiredView(source, R.id.login_use_oauth, "field 'loginUseOauth'");
    target.loginUseOauth = finder.castView(view, R.id.login_use_oauth, "field 'loginUseOauth'");
    view = finder.findRequiredView(source, R.id.weixin_login, "field 'wxLogin'");
    target.wxLogin = finder.castView(view, R.id.weixin_login, "field 'wxLogin'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.qualeviaLogin = null;
    target.loginUseOauth = null;
    target.wxLogin = null;
  }
}
