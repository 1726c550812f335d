/*
 * Shows a login QR code and opens the agreement dialog on request. The device's Android id is read
 * on attach. On view creation it is appended as the deviceno query parameter to ApiConfig.baseUrl
 * plus toLogin. That string is encoded into a bitmap by createQrCode and shown in the image view
 * once it is delivered through the base class schedulers.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.utils.ApiConfig;
import com.qualevia.tv.utils.QrCodeUtil;
import com.orhanobut.logger.Logger;

import rx.Observable;
import rx.Subscriber;

public class OAuthLoginFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_oauthlogin;
    }
    @Bind(R.id.oauth_erweima)
    ImageView oauthErweima;

    @Bind(R.id.register_agree_text)
    TextView registerAgreeText;
    String deviceNo;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here so it is set before onViewCreated builds the QR content from it.
        deviceNo = AppUtil.getAndroidId(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keep focus from leaving the agreement link upwards
        registerAgreeText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int     keyCode, KeyEvent event) {
                // Only a key-down of DPAD_UP is consumed, which stops the upward move; every other
                // key and every key-up return false and keep their default handling.
                boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
                if(isKeyDown && keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    return true;
                }
                return false;
            }
        });
        createQrCode(ApiConfig.baseUrl + "toLogin?deviceno=" + deviceNo)
                .compose(this.<Bitmap>applySchedulers())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed encoding is only logged; the image view keeps whatever it
                        // already showed.
                        Logger.e(e.getMessage(), new Object[0]);
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        showQrCode(bitmap);
                    }

                    public void showQrCode(Bitmap qrcode) {
                        oauthErweima.setImageBitmap(qrcode);
                    }
                });

    }

    public Observable<Bitmap> createQrCode(final String content) {
        // The bitmap is built inside call, so nothing is encoded until a subscriber arrives; both
        // sides use the x400 dimension in pixels.
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                int dimen = getResources().getDimensionPixelOffset(R.dimen.x400);
                Bitmap bitmap = QrCodeUtil.createQrCode(content, dimen, dimen);
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        });
    }

    @OnClick(R.id.register_agree_text)
    public void onAgreeClick(){
        AgreementFragment dialogFragment = new AgreementFragment();
        // The dialog is shown through the child fragment manager with an empty tag.
        dialogFragment.show(getChildFragmentManager(), "");
    }


}
