/*
 * Screen that adds a phone number to the signed-in user. The get-code button validates the number,
 * asks the server for a code and runs a 120-second countdown on the button. The bind button checks
 * the typed code against the one the server returned before calling updateAccount. initViews must
 * run first so that user holds the current session user. On success the screen stores the phone in
 * that user, re-saves the user in UserSession, posts a BooleanHolder on RxBus and finishes, and
 * onDestroy stops any countdown still running.
 */
package com.qualevia.tv.activites;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.HashUtils;
import com.qualevia.tv.R;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.fragments.AgreementFragment;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ApiException;
import com.qualevia.tv.net.ResultException;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BindPhoneActivity extends BaseActivity {
    @Bind(R.id.account)
    EditText account;
    @Bind(R.id.verification_code)
    EditText verificationCode;
    @Bind(R.id.get_code)
    TextView getCode;
    @Bind(R.id.tip)
    TextView tip;
    @Bind(R.id.bind_phone)
    Button bindPhone;
    @Bind(R.id.agree_checkbox)
    CheckBox agreeCheckbox;
    @Bind(R.id.register_agree_text)
    TextView registerAgreeText;

    /**
     * Length of the countdown in seconds. Ticks 0 through this value are displayed, so the button
     * shows 121 numbers, from 120 down to 0.
     */
    private int countdownSeconds = 120;
    User user;
    /**
     * Holds the running countdown so that a new request or onDestroy can stop it; it is not tied
     * to bindLifecycle.
     */
    private Subscription countdownSubscription;
    /**
     * Code from the latest getVerCode response. It is null until a request succeeds, so any typed
     * code gets the wrong-code tip until then.
     */
    private String sentCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initViews() {
        user = UserSession.getInstance().getCurrentUser();
    }

    @OnClick(R.id.register_agree_text)
    public void onAgreeClick() {
        AgreementFragment agreementFragment = new AgreementFragment();
        agreementFragment.show(getSupportFragmentManager(), "");
    }

    @OnClick(R.id.bind_phone)
    public void bindPhoneClick() {
        final String phone = account.getText().toString();
        // The phone check matches the one in verificationCodeClick: empty first, then
        // HashUtils.isPhoneNumber, each ending the click with a tip.
        if (TextUtils.isEmpty(phone)) {
            tip.setText("请输入手机号");
            return;
        } else if (!HashUtils.isPhoneNumber(phone)) {
            tip.setText("请输入正确的手机号");
            return;
        }
        final String code = verificationCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            tip.setText("请输入验证码");
        } else if (!TextUtils.equals(code, sentCode)) {
            tip.setText("验证码输入错误");
        } else {
            tip.setText("");
            ApiClient.updateAccount(user.user_id, phone, code)
                    .compose(bindLifecycle())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only ResultException and ApiException messages are shown; any other
                            // error leaves tip empty, as cleared above.
                            if (e instanceof ResultException || e instanceof ApiException) {
                                tip.setText(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            handleBound(aBoolean);
                        }

                        public void handleBound(Boolean aBoolean) {
                            // Runs for any emitted Boolean, true or false. The phone is written to
                            // the user object and saved through UserSession.login before the
                            // activity finishes.
                            user.phone_num = phone;
                            //保存用户信息
                            UserSession.getInstance().login(user);
                            RxBus.getInstance().post(new BooleanHolder());
                            finish();
                        }
                    });
        }
    }

    @OnClick(R.id.get_code)
    public void verificationCodeClick() {
        String phone = account.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            tip.setText("请输入手机号");
            return;
        } else if (!HashUtils.isPhoneNumber(phone)) {
            tip.setText("请输入正确的手机号");
            return;
        }
        ApiClient.getVerCode(1, 1, phone)
                .compose(bindLifecycle())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The countdown starts in onStart, before the server answers, so the
                        // button locks as soon as the request is made. Any previous countdown is
                        // stopped first so that two never update the button at once.
                        if (countdownSubscription != null) {
                            countdownSubscription.unsubscribe();
                        }
                        // interval emits 0 at once, then 1, 2 and so on each second. observeOn
                        // moves these ticks to the main thread because the filter and the
                        // subscriber touch getCode.
                        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(new Func1<Long, Boolean>() {
                                    @Override
                                    public Boolean call(Long aLong) {
                                        return isCounting(aLong);
                                    }

                                    public Boolean isCounting(Long second) {
                                        // Example: tick 0 shows 120 and tick 120 shows 0. Tick 121
                                        // is filtered out, makes the button clickable and restores
                                        // its label, and every later tick does the same until the
                                        // subscription is stopped.
                                        boolean countingDown = second <= countdownSeconds;
                                        if (countingDown) {
                                            getCode.setClickable(false);
                                        } else {
                                            getCode.setClickable(true);
                                            getCode.setText("获取验证码");
                                        }
                                        return countingDown;
                                    }
                                })
                                .map(new Func1<Long, String>() {
                                    @Override
                                    public String call(Long aLong) {
                                        return toRemainingText(aLong);
                                    }

                                    public String toRemainingText(Long second) {
                                        return "" + (countdownSeconds - second);
                                    }
                                })
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String text) {
                                        showRemaining(text);
                                    }

                                    public void showRemaining(String text) {
                                        getCode.setText(text);
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                        // A failed request cancels the countdown and unlocks the button at once
                        // instead of waiting out the timer.
                        if (countdownSubscription != null) {
                            countdownSubscription.unsubscribe();
                        }
                        getCode.setClickable(true);
                        getCode.setText("获取验证码");
                    }

                    @Override
                    public void onNext(String code) {
                        handleCodeSent(code);
                    }

                    public void handleCodeSent(String code) {
                        // Keeps the returned code for the comparison in bindPhoneClick; a later
                        // request replaces it.
                        sentCode = code;
                        showToast("验证码发送成功");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is not bound to the lifecycle, so without this it would keep ticking after
        // the activity is gone.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
    }

}
