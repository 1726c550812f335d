/*
 * Shows the agreement layout as a dialog near the top of the screen. onStart resizes and offsets
 * the window each time the dialog starts, and the background drawable comes from the overridden
 * base-class method.
 */
package com.qualevia.tv.fragments;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.qualevia.tv.R;

public class AgreementFragment extends BaseDialogFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_agreement;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // With top gravity, lp.y below acts as a downward offset from the top edge, not as an
        // absolute position.
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = getResources().getDimensionPixelOffset(R.dimen.y800);
        lp.width = getResources().getDimensionPixelOffset(R.dimen.x1300);
        lp.y = getResources().getDimensionPixelOffset(R.dimen.y160);
        window.setAttributes(lp);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getActivity().getResources().getDrawable(R.drawable.shape_agreement_dialog_bg);
    }
}
