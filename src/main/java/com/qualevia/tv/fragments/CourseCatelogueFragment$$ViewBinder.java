/*
 * Fills the catalogue fragment's list, spinner and empty-text fields from views found by id in the
 * source, casting each to its field's type; unbind sets the same three fields back to null.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class CourseCatelogueFragment$$ViewBinder<T extends CourseCatelogueFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;

    // findRequiredView throws with the quoted field name when the layout does not contain this id.
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");

    view = (View) finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");

    view = (View) finder.findRequiredView(source, R.id.no_course_catelogue, "field 'noCourseCatelogue'");
    target.noCourseCatelogue = finder.castView(view, R.id.no_course_catelogue, "field 'noCourseCatelogue'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.progressBar = null;
    target.noCourseCatelogue = null;
  }
}
