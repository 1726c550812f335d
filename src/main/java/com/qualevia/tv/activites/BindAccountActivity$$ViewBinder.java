/*
 * Wires BindAccountActivity's seven view fields to their layout views and clears them again. bind
 * must run after the layout has been set on the source. unbind drops the references.
 */
package com.qualevia.tv.activites;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qualevia.tv.R;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;

public class BindAccountActivity$$ViewBinder<T extends com.qualevia.tv.activites.BindAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair looks up the view by id and fails with the quoted field description if the view is
    // absent. It then casts the view to the field's type, so a wrong widget type in the layout
    // fails here, at the cast, rather than later.
    view = finder.findRequiredView(source, R.id.create_account_platform, "field 'createAccountPlatform'");
    target.createAccountPlatform = (TextView) finder.castView(view, R.id.create_account_platform, "field 'createAccountPlatform'");
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = (RoundedImageView) finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.account, "field 'account'");
    target.account = (EditText) finder.castView(view, R.id.account, "field 'account'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.bind, "field 'bind'");
    target.bind = (Button) finder.castView(view, R.id.bind, "field 'bind'");
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = (TextView) finder.castView(view, R.id.tip, "field 'tip'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind set, so after unbind the activity must not touch these views.
    target.createAccountPlatform = null;
    target.userHead = null;
    target.userName = null;
    target.account = null;
    target.password = null;
    target.bind = null;
    target.tip = null;
  }
}
