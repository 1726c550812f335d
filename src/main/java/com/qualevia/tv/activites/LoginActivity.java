/*
 * Runs a login screen with three tabs, where focusing a tab shows its login fragment in a shared
 * container and hides the others. initViews needs the bound view fields, and there it also
 * subscribes to the RxBus. A true BooleanHolder on the bus closes the screen. While the activity
 * is resumed, a five-second timer asks the server for OAuth info for this device. It maps the
 * returned platform to a login type and third-party uid, and logs in with them. On success it
 * stores the session and preferences, then posts true on the bus, which in turn finishes this
 * activity.
 */
package com.qualevia.tv.activites;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.qualevia.common.util.AppUtil;
import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.fragments.QualeviaLoginFragment;
import com.qualevia.tv.fragments.OAuthLoginFragment;
import com.qualevia.tv.fragments.WxLoginFragment;
import com.qualevia.tv.models.OauthInfo;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ResultException;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class LoginActivity extends BaseActivity {

    @Bind(R.id.container)
    FrameLayout container;

    @Bind(R.id.qualevia_login)
    LinearLayout qualeviaLogin;
    @Bind(R.id.login_use_oauth)
    LinearLayout loginUseOauth;
    @Bind(R.id.weixin_login)
    LinearLayout wxLogin;

    /**
     * Set in initViews and used by all three focus listeners to build show/hide transactions.
     */
    private FragmentManager fragmentManager;

    /**
     * Each of the three fragment fields stays null until its tab first gains focus, then is kept
     * so later focus only shows or hides it.
     */
    OAuthLoginFragment oauthLoginFragment;

    QualeviaLoginFragment qualeviaLoginFragment;

    WxLoginFragment wxLoginFragment;

    /**
     * Android id of this device; the polling in onResume sends it to getOauthInfo to find OAuth
     * info for this device.
     */
    String deviceId;


    @Override
    public void initViews() {
        deviceId = AppUtil.getAndroidId(this);
        fragmentManager = getSupportFragmentManager();
        qualeviaLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ignoring focus while finishing keeps fragment transactions from starting after a
                // successful login has called finish().
                if (hasFocus && !isFinishing()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Hiding whichever other fragment is visible keeps only one login fragment
                    // shown in the container.
                    if (oauthLoginFragment != null && oauthLoginFragment.isVisible()) {
                        transaction.hide(oauthLoginFragment);
                    }
                    if (wxLoginFragment != null && wxLoginFragment.isVisible()) {
                        transaction.hide(wxLoginFragment);
                    }
                    // The first focus adds the fragment to the container; after that the same
                    // instance is only shown again.
                    if (qualeviaLoginFragment == null) {
                        qualeviaLoginFragment = new QualeviaLoginFragment();
                        transaction.add(R.id.container, qualeviaLoginFragment);
                    } else {
                        if (qualeviaLoginFragment.isVisible()) {
                            // Returning here leaves the transaction uncommitted and the tab
                            // selection untouched, since this fragment is already on screen.
                            return;
                        }
                        transaction.show(qualeviaLoginFragment);
                    }
                    transaction.commit();
                    // The selected state marks exactly one tab as active, matching the fragment
                    // just committed.
                    loginUseOauth.setSelected(false);
                    wxLogin.setSelected(false);
                    qualeviaLogin.setSelected(true);
                }
            }
        });

        loginUseOauth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !isFinishing()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (qualeviaLoginFragment != null && qualeviaLoginFragment.isVisible()) {
                        transaction.hide(qualeviaLoginFragment);
                    }

                    if (wxLoginFragment != null && wxLoginFragment.isVisible()) {
                        transaction.hide(wxLoginFragment);
                    }

                    // Same add-once-then-show pattern as the first tab. Here the selection is set
                    // before commit, but the result on screen is the same.
                    if (oauthLoginFragment == null) {
                        oauthLoginFragment = new OAuthLoginFragment();
                        transaction.add(R.id.container, oauthLoginFragment);
                    } else {
                        if (oauthLoginFragment.isVisible()) {
                            return;
                        }
                        transaction.show(oauthLoginFragment);
                    }
                    loginUseOauth.setSelected(true);
                    wxLogin.setSelected(false);
                    qualeviaLogin.setSelected(false);
                    transaction.commit();
                }
            }
        });

        wxLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !isFinishing()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (qualeviaLoginFragment != null && qualeviaLoginFragment.isVisible()) {
                        transaction.hide(qualeviaLoginFragment);
                    }

                    if (oauthLoginFragment != null && oauthLoginFragment.isVisible()) {
                        transaction.hide(oauthLoginFragment);
                    }

                    // Same pattern for the third tab: hide the other two, then add this fragment
                    // or show it again.
                    if (wxLoginFragment == null) {
                        wxLoginFragment = new WxLoginFragment();
                        transaction.add(R.id.container, wxLoginFragment);
                    } else {
                        if (wxLoginFragment.isVisible()) {
                            return;
                        }
                        transaction.show(wxLoginFragment);
                    }
                    transaction.commit();
                    loginUseOauth.setSelected(false);
                    wxLogin.setSelected(true);
                    qualeviaLogin.setSelected(false);
                }
            }
        });

        // Pressing D-pad right on the first tab moves focus into that fragment's account field,
        // but only while the fragment is visible. The event is consumed only in that case;
        // otherwise default focus navigation runs.
        qualeviaLogin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && qualeviaLoginFragment != null && qualeviaLoginFragment.isVisible()) {
                        qualeviaLoginFragment.focusAccount();
                        return true;
                    }
                }
                return false;
            }
        });

        // bindToLifecycle ends this subscription with the activity. Only a true value finishes the
        // screen: false values and bus errors are ignored.
        RxBus.getInstance().toObservable(BooleanHolder.class).compose(bindToLifecycle()).subscribe(new Subscriber<BooleanHolder>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BooleanHolder booleanHolder) {
                onResult(booleanHolder);
            }

            public void onResult(BooleanHolder booleanHolder) {
                if (booleanHolder.value) {
                    finish();
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every five seconds while resumed, look up the OAuth info for this device and log in with it
        Observable.interval(5, TimeUnit.SECONDS).compose(this.<Long>bindUntilEvent(ActivityEvent.PAUSE)).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                onTick(aLong);
            }

            public void onTick(Long aLong) {
                // Each tick starts a new request whether or not earlier ones have finished. Errors
                // are swallowed, so a failed lookup is simply tried again on the next tick.
                ApiClient.getOauthInfo(deviceId).compose(LoginActivity.this.<OauthInfo>bindLifecycle()).subscribe(new Subscriber<OauthInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(OauthInfo oauthInfo) {
                        onOauthInfo(oauthInfo);
                    }

                    public void onOauthInfo(final OauthInfo oauthInfo) {
                        // Maps the platform code to the login type the API expects: 3 gives type 1
                        // with qq_id, 5 gives 2 with weibo_id, and 4 gives 3 with weixin_id. Any
                        // other platform leaves type 0 and an empty uid, and loginByCode is still
                        // called with them.
                        int loginType = 0;
                        String third_login_uid = "";

                        if (oauthInfo.platform == 3) {
                            loginType = 1; //qq登录
                            third_login_uid = oauthInfo.qq_id;
                        } else if (oauthInfo.platform == 5) {
                            loginType = 2; //微博登录
                            third_login_uid = oauthInfo.weibo_id;
                        } else if (oauthInfo.platform == 4) {
                            loginType = 3; //微信登录
                            third_login_uid = oauthInfo.weixin_id;
                        }

                        ApiClient.loginByCode(loginType, third_login_uid).compose(LoginActivity.this.<User>bindLifecycle()).subscribe(new Subscriber<User>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only a ResultException opens OauthTransferActivity, carrying the
                                // OAuth info; any other error is dropped and the next tick tries
                                // again.
                                if (e instanceof ResultException) {
                                    Intent oauthIntent = new Intent(LoginActivity.this, OauthTransferActivity.class);
                                    oauthIntent.putExtra(OauthTransferActivity.OAUTHINFO_KEY, oauthInfo);
                                    startActivity(oauthIntent);
                                }
                            }

                            @Override
                            public void onNext(User user) {
                                onUser(user);
                            }

                            public void onUser(User user) {

                                // The session is stored before the preferences are written and
                                // before the bus post that closes this screen.
                                UserSession.getInstance().login(user);

                                // Repeats the platform mapping from the same oauthInfo, so these
                                // values equal the ones sent to loginByCode; for example, platform
                                // 4 again gives type 3 and weixin_id.
                                int login_type = 0;
                                String third_uid = "";
                                if (oauthInfo.platform == 3) {
                                    login_type = 1; //qq登录
                                    third_uid = oauthInfo.qq_id;
                                } else if (oauthInfo.platform == 5) {
                                    login_type = 2; //微博登录
                                    third_uid = oauthInfo.weibo_id;
                                } else if (oauthInfo.platform == 4) {
                                    login_type = 3; //微信登录
                                    third_uid = oauthInfo.weixin_id;
                                }

                                // Saves the uid and login type that this login used.
                                PreferencesUtil.put(LoginActivity.this, "key_third_login_uid", third_uid);
                                PreferencesUtil.put(LoginActivity.this, "key_login_type", login_type);

                                // The true value reaches the initViews subscription, which
                                // finishes this activity, and also any other BooleanHolder
                                // subscriber on the bus.
                                RxBus.getInstance().post(new BooleanHolder(true));
                            }
                        });
                    }
                });
            }
        });
    }


}
