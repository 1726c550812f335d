/*
 * Shows the signed-in user's avatar, display name and student number, plus a QR code built from a
 * URL fetched for that user. initViews runs after BaseActivity has inflated the layout and bound
 * the fields. It reads the current user from UserSession, then chains ApiClient.getVideoUrl into
 * createQrBitmap. bindLifecycle runs that chain on an io thread, delivers the bitmap on the main
 * thread and ties the subscription to the activity lifecycle. Tapping the agreement text shows
 * AgreementVipFragment.
 */
package com.qualevia.tv.activites;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.fragments.AgreementVipFragment;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.utils.QrCodeUtil;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

public class ActivateVipActivity extends BaseActivity {

    @Bind(R.id.user_head)
    RoundedImageView userHead;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.student_num)
    TextView studentNum;
    @Bind(R.id.activate_vip_img)
    ImageView activateVipImg;
    User user;

    @Override
    public void initViews() {
        // getCurrentUser must return a user here, because its fields are read below without a null
        // check.
        user = UserSession.getInstance().getCurrentUser();
        // Display name order: nick_name, then full_name, then the freshman string resource when
        // both are null or empty.
        if (!TextUtils.isEmpty(user.nick_name)) {
            userName.setText(user.nick_name);
        } else if (!TextUtils.isEmpty(user.full_name)) {
            userName.setText(user.full_name);
        } else {
            userName.setText(getString(R.string.freshman));
        }
        Glide.with(this).
                load(user.head_img).
                placeholder(R.mipmap.ic_user_head_default).
                animate(R.anim.fade_in).
                into(userHead);
        // student_num is a format string that takes user_num as its argument.
        studentNum.setText(getResources().getString(R.string.student_num, user.user_num));
        // flatMap turns the fetched URL into the QR Bitmap; an error in either step ends in
        // onError, and the QR image is then left unset.
        ApiClient.getVideoUrl(user.user_id).
                flatMap(new Func1<String, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(String url) {
                        return createQrBitmap(url);
                    }
                }).
                compose(this.<Bitmap>bindLifecycle()).
                subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        activateVipImg.setImageBitmap(bitmap);
                    }
                });
    }

    public Observable<Bitmap> createQrBitmap(final String url) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // The QR code is square, with its side taken from the x404 dimension in pixels;
                // this runs on the io thread chosen by bindLifecycle.
                int size = getResources().getDimensionPixelOffset(R.dimen.x404);
                Bitmap bitmap = QrCodeUtil.createQrCode(url, size, size);
                if (bitmap != null) {
                    com.orhanobut.logger.Logger.d("bitmap->" + bitmap.getWidth() + "," + bitmap.getHeight(), new Object[0]);
                }
                // A null bitmap is still emitted, and setImageBitmap(null) then leaves the image
                // empty.
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        });
    }

    @OnClick(R.id.vip_agree_text)
    public void onAgreeClick() {
        AgreementVipFragment fragment = new AgreementVipFragment();
        fragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activate_vip;
    }
}
