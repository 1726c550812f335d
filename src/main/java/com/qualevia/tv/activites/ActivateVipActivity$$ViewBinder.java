/*
 * Butter Knife view binder for ActivateVipActivity. bind looks up four required views by id and
 * casts them into the activity's fields, and it attaches a click listener on the agreement text
 * that calls onAgreeClick. findRequiredView fails with the quoted field or method name in its
 * message when an id is missing from the layout. unbind clears the four view fields.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class ActivateVipActivity$$ViewBinder<T extends ActivateVipActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.student_num, "field 'studentNum'");
    target.studentNum = finder.castView(view, R.id.student_num, "field 'studentNum'");
    view = finder.findRequiredView(source, R.id.activate_vip_img, "field 'activateVipImg'");
    target.activateVipImg = finder.castView(view, R.id.activate_vip_img, "field 'activateVipImg'");
    view = finder.findRequiredView(source, R.id.vip_agree_text, "method 'onAgreeClick'");
    // The debouncing listener suppresses rapid repeat clicks before they reach onAgreeClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onAgreeClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.userHead = null;
    target.userName = null;
    target.studentNum = null;
    target.activateVipImg = null;
  }
}
