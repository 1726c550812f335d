/*
 * Registers a new account by phone number or email. Requesting a verification code starts a
 * 120-second countdown on the code button and stores the code the server returns. On register,
 * input is checked locally, including against that stored code. Then a uid is requested, and if it
 * is positive, the same credentials are used to log in. A successful login saves the session and
 * credentials and posts a true BooleanHolder, which closes this screen through its own
 * subscription.
 */
package com.qualevia.tv.activites;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.qualevia.common.util.HashUtils;
import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.fragments.AgreementFragment;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class RegisterActivity extends BaseActivity {
    @Bind(R.id.account)
    EditText account;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.verification_code)
    EditText verificationCode;
    @Bind(R.id.get_code)
    TextView getCode;
    @Bind(R.id.tip)
    TextView tip;
    @Bind(R.id.register)
    Button register;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
        // Closes this screen on any true BooleanHolder, including the one posted after a
        // successful login below. The subscription ends on destroy.
        RxBus.getInstance().toObservable(BooleanHolder.class).compose(bindUntilDestroy()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                onFinishEvent((BooleanHolder) o);
            }

            public void onFinishEvent(BooleanHolder finishEvent) {
                if (finishEvent.value) {
                    finish();
                }
            }
        });

    }

    /**
     * The register button is enabled and focusable only while the box is checked, so D-pad
     * navigation cannot reach it otherwise. Its initial state comes from the layout.
     */
    @OnCheckedChanged(R.id.agree_checkbox)
    public void onAgreeCheck(CheckBox checkBox, boolean isChecked) {
        register.setEnabled(isChecked);
        register.setFocusable(isChecked);
        register.setFocusableInTouchMode(isChecked);
    }

    @OnClick(R.id.register_agree_text)
    public void onAgreeClick() {
        AgreementFragment agreementFragment = new AgreementFragment();
        agreementFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Kept so that a new request, a failed request and onDestroy can each stop the running
     * countdown.
     */
    private Subscription countdownSubscription;
    //验证码刷新倒计时时间
    private int countdownSeconds = 120;
    /**
     * Stays null until a code arrives. equals(null) is false, so registering fails the code check
     * until then.
     */
    private String sentCode;//后台发送的验证码

    @OnClick(R.id.get_code)
    public void verificationCodeClick() {

        String phoneOrMail = account.getText().toString();
        if (TextUtils.isEmpty(phoneOrMail)) {
            tip.setText("请输入手机号或邮箱");
            return;
        }
        int loginType;
        // A mobile number gives loginType 1 and an email gives 2. The mobile check runs first.
        if (HashUtils.isMobileNumber(phoneOrMail)) {
            loginType = 1;
        } else if (HashUtils.isEmail(phoneOrMail)) {
            loginType = 2;
        } else {
            tip.setText("请输入正确的手机号或邮箱");
            return;
        }
        ApiClient.getVerCode(loginType, 2, phoneOrMail).compose(this.<String>bindLifecycle()).subscribe(new Subscriber<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure, the countdown is cancelled and the button is restored at once.
                showToast(e.getMessage());
                if (countdownSubscription != null) {
                    countdownSubscription.unsubscribe();
                }
                getCode.setClickable(true);
                getCode.setText("获取验证码");
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart runs before the request is sent, so the countdown begins immediately,
                // not on success. Any earlier countdown is stopped first so two timers never write
                // to the button.
                if (countdownSubscription != null) {
                    countdownSubscription.unsubscribe();
                }
                countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(new Func1<Long, Boolean>() {
                            @Override
                            public Boolean call(Long aLong) {
                                // Ticks 0 through 120 pass the filter and keep the button
                                // unclickable; that is 121 ticks. From tick 121 on, each tick
                                // restores the button and is filtered out, while the interval
                                // keeps emitting until unsubscribed.
                                final boolean countingDown = aLong <= countdownSeconds;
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
                                // Example: tick 5 shows 120 - 5 = "115", and tick 120 shows "0".
                                return String.valueOf(countdownSeconds - aLong);
                            }
                        })
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String aLong) {
                                getCode.setText(aLong);
                            }
                        });
            }

            @Override
            public void onNext(String code) {
                sentCode = code;
                showToast("验证码发送成功");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interval timer is not tied to bindLifecycle, so it is stopped here.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
    }

    @OnClick(R.id.register)
    public void onRegisterClick() {
        final String phoneOrMail = account.getText().toString();
        final String pass = password.getText().toString();
        String verificationCodeStr = verificationCode.getText().toString();
        // Checks run in this order, and the first failure sets the tip and returns: empty account,
        // empty password, empty code, password format, code mismatch. The account format is
        // checked only after these.
        if (TextUtils.isEmpty(phoneOrMail)) {
            tip.setText("请输入手机号/邮箱");
            return;
        } else if (TextUtils.isEmpty(pass)) {
            tip.setText("密码不能为空");
            return;
        } else if (TextUtils.isEmpty(verificationCodeStr)) {
            tip.setText("验证码不能为空");
            return;
        } else if (!(HashUtils.isValidPassword(pass))) {
            tip.setText("请输入8-16位字母数字组合密码");
            return;
        } else if (!(verificationCodeStr.equals(sentCode))) {
            tip.setText("验证码错误");
            return;
        }

        int loginType;
        if (HashUtils.isMobileNumber(phoneOrMail)) {
            loginType = 1;
        } else if (HashUtils.isEmail(phoneOrMail)) {
            loginType = 2;
        } else {
            tip.setText("请输入正确的手机号或邮箱");
            return;
        }

        // Progress is shown in onStart and dismissed on completion or error.
        ApiClient.getUidBySocial(loginType, phoneOrMail, pass, verificationCodeStr).compose(this.<Long>bindLifecycle()).subscribe(new Subscriber<Long>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressMessage("正在注册");
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                tip.setText(e.getMessage());
                dismissProgress();
            }

            @Override
            public void onNext(Long uid) {
                // A uid of 0 or below ends the flow with no tip and no login attempt. A positive
                // uid starts a second, lifecycle-bound request that logs in with the same account
                // and password.
                if (uid > 0) {
                    ApiClient.loginWithCredentials(phoneOrMail, pass).compose(RegisterActivity.this.<User>bindLifecycle()).subscribe(new Subscriber<User>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showProgressMessage("正在登陆");
                        }

                        @Override
                        public void onCompleted() {
                            dismissProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            tip.setText(e.getMessage());
                            dismissProgress();
                        }

                        @Override
                        public void onNext(User user) {
                            UserSession.getInstance().login(user);
                            // Saves the entered account and password with login type 0 before the
                            // close event is posted.
                            PreferencesUtil.put(RegisterActivity.this, "key_user_name", phoneOrMail);
                            PreferencesUtil.put(RegisterActivity.this, "key_pass_word", pass);
                            PreferencesUtil.put(RegisterActivity.this, "key_login_type", 0);
                            RxBus.getInstance().post(new BooleanHolder(true));
                        }
                    });
                }

            }
        });
    }

}
