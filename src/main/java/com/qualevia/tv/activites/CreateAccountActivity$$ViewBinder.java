/*
 * Binds CreateAccountActivity's layout views to its fields through ButterKnife's Finder. It also
 * connects the agreement checkbox's check changes to onAgreeCheck and clicks on the agreement text
 * to onAgreeClick. Each view is looked up with findRequiredView, so a missing id fails the bind
 * with a message naming the field or method. unbind clears all nine fields; the listeners stay on
 * the views.
 */
package com.qualevia.tv.activites;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class CreateAccountActivity$$ViewBinder<T extends CreateAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.create_account_platform, "field 'createAccountPlatform'");
    target.createAccountPlatform = finder.castView(view, R.id.create_account_platform, "field 'createAccountPlatform'");
    view = finder.findRequiredView(source, R.id.account, "field 'account'");
    target.account = finder.castView(view, R.id.account, "field 'account'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.register, "field 'register'");
    target.register = finder.castView(view, R.id.register, "field 'register'");
    // The agreement view is both stored as a field and given a listener, so its lookup message
    // names the field and the method.
    view = finder.findRequiredView(source, R.id.agree_checkbox, "field 'agreeCheckbox' and method 'onAgreeCheck'");
    target.agreeCheckbox = finder.castView(view, R.id.agree_checkbox, "field 'agreeCheckbox'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onAgreeCheck(
            finder.<CheckBox>castParam(p0, "onCheckedChanged", 0, "onAgreeCheck", 0),
            p1);
        }
      });
    view = finder.findRequiredView(source, R.id.register_agree_text, "field 'registerAgreeText' and method 'onAgreeClick'");
    target.registerAgreeText = finder.castView(view, R.id.register_agree_text, "field 'registerAgreeText'");
    // Debounced, so a quick double press opens the agreement dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
  }

  /**
   * Clears the field references only; the check and click listeners set in bind are not removed.
   */
  @Override public void unbind(T target) {
    target.userHead = null;
    target.userName = null;
    target.createAccountPlatform = null;
    target.account = null;
    target.password = null;
    target.register = null;
    target.agreeCheckbox = null;
    target.registerAgreeText = null;
    target.tip = null;
  }
}
