/*
 * Connects QualeviaLoginFragment to its layout: bind assigns the two EditText fields, the two
 * Buttons and the tip TextView, and wires the login and register buttons to onLogin and
 * onRegister. unbind nulls the five fields but leaves the click listeners on the views.
 */
package com.qualevia.tv.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class QualeviaLoginFragment$$ViewBinder<T extends QualeviaLoginFragment> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {

      target.account = ((EditText) finder.castView((View) finder.findRequiredView(source, R.id.account, "field 'account'"), R.id.account, "field 'account'"));

      target.password = ((EditText) finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'password'"), R.id.password, "field 'password'"));

      // One local view is reused for the buttons because each needs both a field assignment and a
      // click listener.
      View view;

      view = (View) finder.findRequiredView(source, R.id.login, "field 'login' and method 'onLogin'");

      target.login = ((Button) finder.castView(view, R.id.login, "field 'login'"));

      // DebouncingOnClickListener ignores a click that arrives before the previous one has been
      // handled, so a fast double press does not call onLogin twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
            target.onLogin();
        }
      });

      view = (View) finder.findRequiredView(source, R.id.register, "field 'register' and method 'onRegister'");

      target.register = ((Button) finder.castView(view, R.id.register, "field 'register'"));

      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
            target.onRegister();
        }
      });

      target.tip = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tip, "field 'tip'"), R.id.tip, "field 'tip'"));
    }

    @Override public void unbind(T target) {

      target.account = null;

      target.password = null;

      target.login = null;

      target.register = null;

      target.tip = null;
    }
}
