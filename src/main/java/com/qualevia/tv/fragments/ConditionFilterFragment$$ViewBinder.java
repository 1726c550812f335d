/*
 * Fills ConditionFilterFragment's three WheelView fields from the inflated view: bind looks up
 * each required id, casts the view and assigns it, and unbind sets all three back to null. The
 * description strings passed to the finder name the field in the error raised when an id is
 * missing from the layout.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;
import com.qualevia.tv.views.widgets.wheel.WheelView;

public class ConditionFilterFragment$$ViewBinder<T extends ConditionFilterFragment> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {

      target.gradeWheel = ((WheelView) finder.castView((View) finder.findRequiredView(source, R.id.grade_wheel, "field 'gradeWheel'"), R.id.grade_wheel, "field 'gradeWheel'"));

      target.subjectWheel = ((WheelView) finder.castView((View) finder.findRequiredView(source, R.id.subject_wheel, "field 'subjectWheel'"), R.id.subject_wheel, "field 'subjectWheel'"));

      target.versionWheel = ((WheelView) finder.castView((View) finder.findRequiredView(source, R.id.version_wheel, "field 'versionWheel'"), R.id.version_wheel, "field 'versionWheel'"));

    }

    @Override public void unbind(T target) {

      target.gradeWheel = null;

      target.subjectWheel = null;

      target.versionWheel = null;
    }
}
