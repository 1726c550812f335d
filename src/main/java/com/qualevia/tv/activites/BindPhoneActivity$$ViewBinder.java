/*
 * Connects BindPhoneActivity's seven view fields to the layout and routes clicks on three of them
 * to its handler methods. unbind clears the fields but leaves the listeners on the views.
 */
package com.qualevia.tv.activites;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class BindPhoneActivity$$ViewBinder<T extends com.qualevia.tv.activites.BindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout.
    // castView then checks the widget type.
    view = finder.findRequiredView(source, R.id.account, "field 'account'");
    target.account = (EditText) finder.castView(view, R.id.account, "field 'account'");
    view = finder.findRequiredView(source, R.id.verification_code, "field 'verificationCode'");
    target.verificationCode = (EditText) finder.castView(view, R.id.verification_code, "field 'verificationCode'");
    view = finder.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'verificationCodeClick'");
    target.getCode = (TextView) finder.castView(view, R.id.get_code, "field 'getCode'");
    // The debouncing listener filters rapid repeat clicks, so a quick double tap asks for only one
    // code.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clicked
      ) {
        target.verificationCodeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = (TextView) finder.castView(view, R.id.tip, "field 'tip'");
    view = finder.findRequiredView(source, R.id.bind_phone, "field 'bindPhone' and method 'bindPhoneClick'");
    target.bindPhone = (Button) finder.castView(view, R.id.bind_phone, "field 'bindPhone'");
    // The bind button uses the same debounced wiring, so a double tap sends one updateAccount
    // request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clicked
      ) {
        target.bindPhoneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.agree_checkbox, "field 'agreeCheckbox'");
    target.agreeCheckbox = (CheckBox) finder.castView(view, R.id.agree_checkbox, "field 'agreeCheckbox'");
    view = finder.findRequiredView(source, R.id.register_agree_text, "field 'registerAgreeText' and method 'onAgreeClick'");
    target.registerAgreeText = (TextView) finder.castView(view, R.id.register_agree_text, "field 'registerAgreeText'");
    // The agreement text opens the agreement dialog through onAgreeClick. The checkbox itself gets
    // no listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clicked
      ) {
        target.onAgreeClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay attached to the views and still
    // reference the target.
    target.account = null;
    target.verificationCode = null;
    target.getCode = null;
    target.tip = null;
    target.bindPhone = null;
    target.agreeCheckbox = null;
    target.registerAgreeText = null;
  }
}
