/*
 * Connects RegisterActivity's input fields, code button, tip text and register button to their
 * views. It also routes two clicks and the agreement checkbox to the activity's handlers. Clicks
 * pass through DebouncingOnClickListener, which drops repeat clicks fired in quick succession.
 * unbind clears only the six fields; the listeners set here stay on their views.
 */
package com.qualevia.tv.activites;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class RegisterActivity$$ViewBinder<T extends com.qualevia.tv.activites.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account, "field 'account'");
    target.account = finder.castView(view, R.id.account, "field 'account'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.verification_code, "field 'verificationCode'");
    target.verificationCode = finder.castView(view, R.id.verification_code, "field 'verificationCode'");
    // get_code is both stored in a field and given a click handler, so its description names both.
    // A missing view reports that both depend on it.
    view = finder.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'verificationCodeClick'");
    target.getCode = finder.castView(view, R.id.get_code, "field 'getCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.verificationCodeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
    view = finder.findRequiredView(source, R.id.register, "field 'register' and method 'onRegisterClick'");
    target.register = finder.castView(view, R.id.register, "field 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    // This view is never stored in a field; it only gets a checked-change listener. castParam
    // narrows the CompoundButton to the CheckBox that onAgreeCheck expects, and the new checked
    // state is passed straight through.
    view = finder.findRequiredView(source, R.id.agree_checkbox, "method 'onAgreeCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
      ) {
        target.onAgreeCheck(
          finder.<android.widget.CheckBox>castParam(p0, "onCheckedChanged", 0, "onAgreeCheck", 0), p1
        );
      }
    });
    // Like the checkbox, this view has no field and is used only for its click handler.
    view = finder.findRequiredView(source, R.id.register_agree_text, "method 'onAgreeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.account = null;
    target.password = null;
    target.verificationCode = null;
    target.getCode = null;
    target.tip = null;
    target.register = null;
  }
}
