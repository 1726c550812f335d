/*
 * Binds ConditionPickerFragment's picker field to the required ConditionPicker view with id
 * picker_condition, throwing through the finder if that view is absent. unbind clears the field.
 */
package com.qualevia.tv.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;
import com.qualevia.tv.views.widgets.ConditionPicker;

public class ConditionPickerFragment$$ViewBinder<T extends ConditionPickerFragment> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {

      target.picker = ((ConditionPicker) finder.castView((View) finder.findRequiredView(source, R.id.picker_condition, "field 'picker'"), R.id.picker_condition, "field 'picker'"));
    }

    @Override public void unbind(T target) {

      target.picker = null;
    }
}
