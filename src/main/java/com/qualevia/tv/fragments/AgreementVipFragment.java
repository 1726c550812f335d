/*
 * Shows the VIP agreement as a top-anchored dialog whose WebView renders an HTML page packaged in
 * the app's assets. The page loads once the view exists, and onStart sizes and offsets the window
 * with the same dimensions as the plain agreement dialog.
 */
package com.qualevia.tv.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import butterknife.Bind;

import com.qualevia.tv.R;

public class AgreementVipFragment extends BaseDialogFragment {

    @Bind(R.id.vip_agreement)
    WebView vipAgreement;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_agreement;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vipAgreement.loadUrl("file:///android_asset/vip_agreement.html");
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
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
