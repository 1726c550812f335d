/*
 * Base for dialog fragments. onCreateView inflates the subclass's layout id and binds it with
 * ButterKnife, and onDestroyView unbinds it. onStart sets the dialog window's background from
 * getBackgroundDrawable, which is transparent unless overridden.
 */
package com.qualevia.tv.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false means the view is returned unattached; the fragment places it itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, once the dialog exists, so an overridden getBackgroundDrawable
        // is applied each time.
        getDialog().getWindow().setBackgroundDrawable(getBackgroundDrawable());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the view is destroyed drops the bound view references held by this
        // fragment.
        ButterKnife.unbind(this);
    }

    /**
     * 弹窗背景，默认透明
     */
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
