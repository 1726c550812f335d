/*
 * Registers an account for a user who arrived through a third-party platform sign-in, then logs in
 * with the new credentials. initViews shows the platform profile from the intent's OauthInfo and
 * maps its platform code to an id. On a register click it checks the input, then chains
 * requestUidByCode, stores the credentials in preferences and calls loginWithCredentials. saveUser
 * puts the user in UserSession, sends the platform avatar and nickname with getCoin and then posts
 * BooleanHolder(true), which this activity's own bus subscription receives to finish itself. The
 * register button is usable only while the agreement box is checked.
 */
package com.qualevia.tv.activites;

import android.text.TextUtils;
import android.view.View;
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
import com.qualevia.tv.models.OauthInfo;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateAccountActivity extends BaseActivity {
    /**
     * Intent extra key for the Serializable OauthInfo.
     */
    public static final String OAUTHINFO_KEY = "oauthinfo_key";
    OauthInfo oauthInfo;
    @Bind(R.id.user_head)
    RoundedImageView userHead;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.create_account_platform)
    TextView createAccountPlatform;
    @Bind(R.id.account)
    EditText account;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.register)
    Button register;
    @Bind(R.id.agree_checkbox)
    CheckBox agreeCheckbox;
    @Bind(R.id.register_agree_text)
    TextView registerAgreeText;
    @Bind(R.id.tip)
    TextView tip;

    @Override
    public void initViews() {
        // Only a true value closes the screen. saveUser posts exactly that after login, so this
        // subscription is what ends the activity; other screens subscribed to BooleanHolder
        // receive the same event.
        RxBus.getInstance().toObservable(BooleanHolder.class)
                .compose(this.<BooleanHolder>bindUntilDestroy())
                .subscribe(new Subscriber<BooleanHolder>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BooleanHolder booleanHolder) {
                        onBooleanHolder(booleanHolder);
                    }

                    public void onBooleanHolder(BooleanHolder holder) {
                        if (holder.value) {
                            finish();
                        }
                    }
                });
        // When the extra is missing the profile setup is skipped, but the register path and
        // saveUser still read oauthInfo fields.
        oauthInfo = (OauthInfo) getIntent().getSerializableExtra(OAUTHINFO_KEY);
        if (oauthInfo != null) {
            Glide.with(this)
                    .load(oauthInfo.profileUrl)
                    .placeholder(R.mipmap.ic_user_head_default)
                    .animate(R.anim.fade_in)
                    .into(userHead);
            userName.setText(oauthInfo.nick_name);
            String platform = "";
            // Platform codes: 3 is labelled QQ and takes qq_id with type 1, 4 is labelled WeChat
            // (微信) and takes weixin_id with type 3, and 5 is labelled Weibo (微博) and takes
            // weibo_id with type 2. Any other code leaves an empty label, type 0 and platformId
            // "".
            if (oauthInfo.platform == 3) platform = "QQ";
            else if (oauthInfo.platform == 4) platform = "微信";
            else if (oauthInfo.platform == 5) platform = "微博";
            if (oauthInfo.platform == 3) {
                platformType = 1;
                platformId = oauthInfo.qq_id;
            } else {
                if (oauthInfo.platform == 4) {
                    platformType = 3;
                    platformId = oauthInfo.weixin_id;
                } else {
                    if (oauthInfo.platform == 5) {
                        platformType = 2;
                        platformId = oauthInfo.weibo_id;
                    }
                }
            }
            createAccountPlatform.setText(getResources().getString(R.string.create_account_platform, platform));
        }
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first failed check writes its message to tip and nothing is sent: empty
                // username, then empty password, then username format (6 to 16 letters or letters
                // and digits), then password format (8 to 16 letters and digits).
                final String username = account.getText().toString();
                final String passwordText = password.getText().toString();

                if (TextUtils.isEmpty(username)) {
                    tip.setText("请输入用户名");
                } else if (TextUtils.isEmpty(passwordText)) {
                    tip.setText("请输入密码");
                } else if (!HashUtils.isValidUsername(username)) {
                    tip.setText("请输入6-16位英文或英文数字组合的用户名");
                } else if (!HashUtils.isValidPassword(passwordText)) {
                    tip.setText("请输入8-16位字母数字组合密码");
                } else {
                    // Registration sends the raw platform code, not platformType, with the
                    // platform id and returns a uid. flatMap then saves the credentials and logs
                    // in, so the login runs only after registration succeeds.
                    ApiClient.requestUidByCode(username, passwordText, oauthInfo.platform, platformId)
                            .flatMap(new Func1<Long, Observable<User>>() {
                                @Override
                                public Observable<User> call(Long aLong) {
                                    return loginAfterRegister(aLong);
                                }

                                public Observable<User> loginAfterRegister(Long uid) {
                                    // Stores name, password and login type 0 under these
                                    // preference keys.
                                    PreferencesUtil.put(CreateAccountActivity.this, "key_user_name", username);
                                    PreferencesUtil.put(CreateAccountActivity.this, "key_pass_word", passwordText);
                                    PreferencesUtil.put(CreateAccountActivity.this, "key_login_type", 0);
                                    return ApiClient.loginWithCredentials(username, passwordText);
                                }
                            })
                            .compose(CreateAccountActivity.this.<User>bindUntilDestroy())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<User>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    showProgress();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failure in either registration or login ends the chain and
                                    // shows its message in tip.
                                    tip.setText(e.getMessage());
                                    dismissProgress();
                                }

                                @Override
                                public void onNext(User user) {
                                    onUserLoaded(user);
                                }

                                // saveUser starts the follow-up request before the progress dialog
                                // closes; that request's result, not this one, finishes the
                                // screen.
                                public void onUserLoaded(User user) {
                                    saveUser(user);
                                    dismissProgress();
                                }
                            });
                }
            }
        });
    }

    /**
     * Stays 0 until initViews maps a platform code of 3, 4 or 5.
     */
    int platformType = 0;

    /**
     * Sent to requestUidByCode; it is "" for any unmapped platform code.
     */
    String platformId = "";

    @OnClick(R.id.register_agree_text)
    public void onAgreeClick() {
        new AgreementFragment().show(getSupportFragmentManager(), "");
    }

    /**
     * Enabled, focusable and focusableInTouchMode change together, so an unchecked register button
     * can't be clicked or reached with the D-pad.
     */
    @OnCheckedChanged(R.id.agree_checkbox)
    public void onAgreeCheck(CheckBox buttonView, boolean isChecked) {
        register.setEnabled(isChecked);
        register.setFocusable(isChecked);
        register.setFocusableInTouchMode(isChecked);
    }

    /**
     * Logs the user into the session before getCoin runs. On success the platform nickname and
     * avatar are copied onto the user, the user is logged in again and BooleanHolder(true) is
     * posted. On error the unchanged user is logged in again and the same event is posted. Both
     * paths close this screen through the bus.
     */
    private void saveUser(final User user) {
        UserSession.getInstance().login(user);
        Map<String, String> options = new HashMap<>();
        options.put("head_img", oauthInfo.profileUrl);
        options.put("nick_name", oauthInfo.nick_name);
        ApiClient.getCoin(options)
                .compose(this.<Integer>bindLifecycle())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        UserSession.getInstance().login(user);
                        RxBus.getInstance().post(new BooleanHolder(true));
                    }

                    @Override
                    public void onNext(Integer integer) {
                        onCoinUpdated(integer);
                    }

                    public void onCoinUpdated(Integer integer) {
                        user.nick_name = oauthInfo.nick_name;
                        user.head_img = oauthInfo.profileUrl;
                        UserSession.getInstance().login(user);
                        RxBus.getInstance().post(new BooleanHolder(true));
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_account;
    }
}
