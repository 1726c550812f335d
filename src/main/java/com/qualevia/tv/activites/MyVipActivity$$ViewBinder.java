/*
 * Binds MyVipActivity's seven layout views by id into its fields and clears them again. bind looks
 * up each id in source and casts it to the field's type; unbind sets every one of those fields to
 * null.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class MyVipActivity$$ViewBinder<T extends MyVipActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Attaches no listeners: every step is a required lookup followed by a cast into a field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so if the layout lacks one of these ids, bind fails at that lookup
    // and the fields after it stay unset.
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.extendedlist_vip, "field 'extendedlistVip'");
    target.extendedlistVip = finder.castView(view, R.id.extendedlist_vip, "field 'extendedlistVip'");
    view = finder.findRequiredView(source, R.id.vip_tags, "field 'vipTags'");
    target.vipTags = finder.castView(view, R.id.vip_tags, "field 'vipTags'");
    view = finder.findRequiredView(source, R.id.extendedlist_grade, "field 'extendedlistGrade'");
    target.extendedlistGrade = finder.castView(view, R.id.extendedlist_grade, "field 'extendedlistGrade'");
    view = finder.findRequiredView(source, R.id.select_grade, "field 'selectGrade'");
    target.selectGrade = finder.castView(view, R.id.select_grade, "field 'selectGrade'");
    view = finder.findRequiredView(source, R.id.vip_tip, "field 'vipTip'");
    target.vipTip = finder.castView(view, R.id.vip_tip, "field 'vipTip'");
  }

  @Override public void unbind(T target) {
    target.userHead = null;
    target.userName = null;
    target.extendedlistVip = null;
    target.vipTags = null;
    target.extendedlistGrade = null;
    target.selectGrade = null;
    target.vipTip = null;
  }
}
