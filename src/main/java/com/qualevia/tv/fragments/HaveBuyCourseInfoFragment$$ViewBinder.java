/*
 * Binds the purchased-course header's image, name, validity text and continue button from views
 * found by id in the source. Clicks on that button go to the fragment's onStudyGoOnClick, and
 * unbind clears the four fields.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualevia.tv.R;

public class HaveBuyCourseInfoFragment$$ViewBinder<T extends HaveBuyCourseInfoFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;

    view = (View) finder.findRequiredView(source, R.id.course_img, "field 'courseImg'");
    target.courseImg = finder.castView(view, R.id.course_img, "field 'courseImg'");

    view = (View) finder.findRequiredView(source, R.id.course_name, "field 'courseName'");
    target.courseName = finder.castView(view, R.id.course_name, "field 'courseName'");

    view = (View) finder.findRequiredView(source, R.id.validity_period, "field 'validityPeriod'");
    target.validityPeriod = finder.castView(view, R.id.validity_period, "field 'validityPeriod'");

    view = (View) finder.findRequiredView(source, R.id.course_study_go_on, "field 'courseStudyGoOn' and method 'onStudyGoOnClick'");
    target.courseStudyGoOn = finder.castView(view, R.id.course_study_go_on, "field 'courseStudyGoOn'");

    // The listener goes on the same view just cast to courseStudyGoOn. The debouncing listener
    // drops rapid repeat clicks, so one press runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
         target.onStudyGoOnClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener stays attached to the view.
    target.courseImg = null;
    target.courseName = null;
    target.validityPeriod = null;
    target.courseStudyGoOn = null;
  }
}
