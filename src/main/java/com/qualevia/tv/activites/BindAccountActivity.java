/*
 * Screen for linking a third-party sign-in to an existing account. initViews fills the profile
 * header from the OauthInfo passed in the intent and maps its platform code to a label and an id.
 * The bind button sends the typed credentials with that id, then logs in with them. On success the
 * user is stored in UserSession and a BooleanHolder(true) is posted on RxBus. This activity's own
 * bus subscription, kept until destroy, receives that event and finishes the screen.
 */
package com.qualevia.tv.activites;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.OauthInfo;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class BindAccountActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller puts a Serializable OauthInfo; without it the header
     * and platform label keep their layout defaults.
     */
    public static final String OAUTHINFO_KEY = "oauthinfo_key";
    @Bind(R.id.create_account_platform)
    TextView createAccountPlatform;
    @Bind(R.id.user_head)
    RoundedImageView userHead;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.account)
    EditText account;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.bind)
    Button bind;
    @Bind(R.id.tip)
    TextView tip;
    OauthInfo oauthInfo;

    /**
     * These stay 0 and the empty string when the intent has no OauthInfo or its platform is not 3,
     * 4 or 5. platformId is what the bind request sends to the server.
     */
    int platformType = 0;
    String platformId = "";

    @Override
    public void initViews() {
        //绑定注册成功
        RxBus.getInstance()
                .toObservable(BooleanHolder.class)
                .compose(bindUntilDestroy())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handle((BooleanHolder) o);
                    }

                    public void handle(BooleanHolder holder) {
                        if (holder.value) {
                            finish();
                        }
                    }
                });
        oauthInfo = (OauthInfo) getIntent().getSerializableExtra(OAUTHINFO_KEY);
        if (oauthInfo != null) {
            Glide.with(this)
                    .load(oauthInfo.profileUrl)
                    .placeholder(R.mipmap.ic_user_head_default)
                    .animate(R.anim.fade_in)
                    .into(userHead);
            userName.setText(oauthInfo.nick_name);
            String platform = "";
            // Platform 3 maps to type 1 with the QQ id, 4 to type 3 with the WeChat id, and 5 to
            // type 2 with the Weibo id. Any other code leaves the label text empty.
            if (oauthInfo.platform == 3) {
                platformType = 1;
                platform = "QQ";
                platformId = oauthInfo.qq_id;
            } else if (oauthInfo.platform == 4) {
                platformType = 3;
                platform = "微信";
                platformId = oauthInfo.weixin_id;
            } else if (oauthInfo.platform == 5) {
                platformType = 2;
                platform = "微博";
                platformId = oauthInfo.weibo_id;
            }
            createAccountPlatform.setText(getResources().getString(R.string.create_account_platform, platform));
        }

        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the account before the password and shows only the first missing field in
                // tip. The request runs only when both fields are non-empty.
                final String accountText = account.getText().toString();
                final String passwordText = password.getText().toString();
                if (TextUtils.isEmpty(accountText)) {
                    tip.setText("请输入账号");
                } else if (TextUtils.isEmpty(passwordText)) {
                    tip.setText("请输入密码");
                } else {
                    // The uid that requestUid emits is not used. flatMap only chains into a
                    // credential login, after storing the account, the password and login type 0
                    // in preferences. Those values are therefore saved even if the login step then
                    // fails.
                    ApiClient.requestUid(accountText, passwordText, oauthInfo.platform, platformId)
                            .flatMap(new Func1<Long, Observable<User>>() {
                                @Override
                                public Observable<User> call(Long aLong) {
                                    //保存用户名密码
                                    PreferencesUtil.put(BindAccountActivity.this, "key_user_name", accountText);
                                    PreferencesUtil.put(BindAccountActivity.this, "key_pass_word", passwordText);
                                    PreferencesUtil.put(BindAccountActivity.this, "key_login_type", 0);
                                    return ApiClient.loginWithCredentials(accountText, passwordText);
                                }
                            })
                            .compose(bindLifecycle())
                            .subscribe(new Subscriber<User>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    showProgress();
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failure from either request shows its message in tip and
                                    // hides the progress shown in onStart.
                                    tip.setText(e.getMessage());
                                    dismissProgress();
                                }

                                @Override
                                public void onNext(User user) {
                                    handleUser(user);
                                }

                                public void handleUser(User user) {
                                    dismissProgress();
                                    //保存用户信息
                                    UserSession.getInstance().login(user);
                                    // Posting true reaches the bus subscriber set up in initViews,
                                    // which finishes this screen.
                                    RxBus.getInstance().post(new BooleanHolder(true));
                                }
                            });

                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_account;
    }

}
