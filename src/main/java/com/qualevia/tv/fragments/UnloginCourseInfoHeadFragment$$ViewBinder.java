/*
 * Binds the course header layout's image, text views, tag view and three buttons to
 * UnloginCourseInfoHeadFragment's fields, and routes clicks on the join button to
 * onJoinCourseClick. unbind nulls the seven fields; the click listener set here stays on the join
 * button view.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class UnloginCourseInfoHeadFragment$$ViewBinder<T extends UnloginCourseInfoHeadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_img, "field 'courseImg'");
    target.courseImg = finder.castView(view, R.id.course_img, "field 'courseImg'");
    view = finder.findRequiredView(source, R.id.course_name, "field 'courseName'");
    target.courseName = finder.castView(view, R.id.course_name, "field 'courseName'");
    view = finder.findRequiredView(source, R.id.validity_period, "field 'validityPeriod'");
    target.validityPeriod = finder.castView(view, R.id.validity_period, "field 'validityPeriod'");
    view = finder.findRequiredView(source, R.id.course_tag, "field 'courseTag'");
    target.courseTag = finder.castView(view, R.id.course_tag, "field 'courseTag'");
    view = finder.findRequiredView(source, R.id.course_sections, "field 'courseSections'");
    target.courseSections = finder.castView(view, R.id.course_sections, "field 'courseSections'");
    view = finder.findRequiredView(source, R.id.course_introduction, "field 'courseIntroduction'");
    target.courseIntroduction = finder.castView(view, R.id.course_introduction, "field 'courseIntroduction'");
    // The description names both the field and the method, so a layout without course_join reports
    // that neither could be bound.
    view = finder.findRequiredView(source, R.id.course_join, "field 'courseJoin' and method 'onJoinCourseClick'");
    target.courseJoin = finder.castView(view, R.id.course_join, "field 'courseJoin'");
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable runs, so a
    // fast double press reaches onJoinCourseClick once and opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onJoinCourseClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.courseImg = null;
    target.courseName = null;
    target.validityPeriod = null;
    target.courseTag = null;
    target.courseSections = null;
    target.courseIntroduction = null;
    target.courseJoin = null;
  }
}
