/*
 * Fills the introduction fragment's web view and empty-text fields from views found by id in the
 * source, casting each to its field type; unbind clears both fields.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class CourseIntroductionFragment$$ViewBinder<T extends CourseIntroductionFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;

    // findRequiredView throws with the quoted field name if the layout lacks this id.
    view = (View) finder.findRequiredView(source, R.id.course_introduction_web, "field 'courseIntroductionWeb'");
    target.courseIntroductionWeb = finder.castView(view, R.id.course_introduction_web, "field 'courseIntroductionWeb'");

    view = (View) finder.findRequiredView(source, R.id.no_course_introduction, "field 'noCourseIntroduction'");
    target.noCourseIntroduction = finder.castView(view, R.id.no_course_introduction, "field 'noCourseIntroduction'");
  }

  @Override
  public void unbind(T target) {
    target.courseIntroductionWeb = null;
    target.noCourseIntroduction = null;
  }
}
