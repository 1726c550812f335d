/*
 * Keeps the signed-in user in memory and mirrors it into preferences so it survives restarts.
 * login, and setUser with true, write the user's JSON and a login flag; logout clears them along
 * with the third-party uid and the login type. restoreSession rebuilds the user from the stored
 * JSON without a network call. autoLogin also re-authenticates on a background thread according to
 * the saved login type, or logs in through the set-top box account on the unicom channel. Outcomes
 * are announced on RxBus with BooleanHolder events.
 */
package com.qualevia.tv.app;

import android.content.Context;
import android.text.TextUtils;

import com.qualevia.common.util.AppUtil;
import com.qualevia.common.util.HashUtils;
import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.QualeviaApplication;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ResultException;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.norvitia.pay.VCCommonSdkInterface;

import rx.Subscriber;

public class UserSession {


    /**
     * 登录用户信息
     */
    private User currentUser;

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Created eagerly at class load, so every caller shares one session.
     */
    private static UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    private UserSession() {

    }

    /**
     * 登录并保存用户信息
     */
    public void login(final User user) {
        setUser(user, true);
    }

    /**
     * Sets the field before persisting, because persistLoginState(true) serializes the current
     * user; passing false changes only memory.
     */
    public void setUser(User user, boolean login) {
        this.currentUser = user;
        if (login)
            persistLoginState(true);
    }

    public void logout() {
        currentUser = null;
        PreferencesUtil.put(QualeviaApplication.getInstance(), "key_third_login_uid", "");
        // -1 matches no case in autoLogin's switch, and the login flag cleared below already stops
        // autoLogin from reading it.
        PreferencesUtil.put(QualeviaApplication.getInstance(), "key_login_type", -1);
        persistLoginState(false);

    }

    /**
     * true stores the current user's JSON, so a user must be set first; false blanks it. The flag
     * written last is what restoreSession and autoLogin check.
     */
    public void persistLoginState(boolean loginOrNo) {
        if (loginOrNo) {
            PreferencesUtil.put(QualeviaApplication.getInstance(), "user_info",
                    "key_activate_user", UserSession.getInstance().getCurrentUser().toJson());
        } else PreferencesUtil.put(QualeviaApplication.getInstance(), "user_info",
                "key_activate_user", "");

        PreferencesUtil.put(QualeviaApplication.getInstance(), "user_info", "key_login", loginOrNo);

    }

    /***
     * 恢复用户登录信息，如果上次用户的登录存在，恢复用户数据
     */
    public void restoreSession() {

        boolean isLogin = PreferencesUtil.getBoolean(QualeviaApplication.getInstance(), "user_info", "key_login", false);

        if (isLogin) {
            // An empty JSON string leaves the session unset and posts nothing.
            String userJson = PreferencesUtil.getString(QualeviaApplication.getInstance(), "user_info", "key_activate_user", "");
            Logger.d(userJson, new Object[0]);
            if (!TextUtils.isEmpty(userJson)) {

                User userModel = new Gson().fromJson(userJson, User.class);
                // false avoids rewriting the preferences that were just read.
                getInstance().setUser(userModel, false);

                // Post用户登录事件
                RxBus.getInstance().post(new BooleanHolder());
            }
        }
    }


    /**
     * 使用SP存储用户登录信息自动登录
     */
    public void autoLogin(final Context context) {

        // Uses the same flag and JSON as restoreSession, but installs the cached user at once and
        // then refreshes it from the server.
        boolean isLogin = PreferencesUtil.getBoolean(QualeviaApplication.getInstance(), "user_info", "key_login", false);

        if (isLogin) {
            String userJson = PreferencesUtil.getString(QualeviaApplication.getInstance(), "user_info", "key_activate_user", "");

            if (HashUtils.isEmpty(userJson)) {
                return;
            }

            Logger.json(userJson);
            final User userModel = new Gson().fromJson(userJson, User.class);
            int loginType = PreferencesUtil.getInt(context, "key_login_type");
            Logger.d("loginType-->" + loginType, new Object[0]);
            // Type 0 logs in again with the saved user name and password, and types 1 to 4 use the
            // saved third-party uid; any other type leaves the session untouched.
            switch (loginType) {
                case 0:
                    getInstance().setUser(userModel, false);
                    ApiClient.loginWithCredentials(
                            PreferencesUtil.getString(QualeviaApplication.getInstance(), "key_user_name", ""),
                            PreferencesUtil.getString(QualeviaApplication.getInstance(), "key_pass_word", ""))
                            .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.e(e.getMessage(), new Object[0]);
                                    // Only a ResultException ends the session; other errors keep
                                    // the cached user set above.
                                    if (e instanceof ResultException) {
                                        UserSession.getInstance().logout();
                                        RxBus.getInstance().post(new BooleanHolder());
                                    }
                                }

                                @Override
                                public void onNext(Object o) {
                                    onUserLoaded((User) o);
                                }

                                public void onUserLoaded(User user) {
                                    // login persists the fresh user and posts true, replacing the
                                    // cached copy set before the request.
                                    UserSession.getInstance().login(user);
                                    RxBus.getInstance().post(new BooleanHolder(true));
                                }
                            });
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    getInstance().setUser(userModel, false);
                    // Passes the saved type along with the uid, so one call serves all four
                    // third-party kinds.
                    ApiClient.loginByCode(loginType, PreferencesUtil.getString(context, "key_third_login_uid")).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof ResultException) {
                                UserSession.getInstance().logout();
                                RxBus.getInstance().post(new BooleanHolder());
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            onUserLoaded((User) o);
                        }

                        public void onUserLoaded(User user) {
                            UserSession.getInstance().login(user);
                            RxBus.getInstance().post(new BooleanHolder(true));
                        }
                    });
                    break;
            }
        } else {
            // With no saved login, only the unicom channel attempts a silent login, using the
            // account id from the payment SDK and login type 4.
            if (TextUtils.equals(AppUtil.getChannel(context), "unicom")) {
                String userId = VCCommonSdkInterface.getUserId(context);
                Logger.d("机顶盒宽带帐号-" + userId, new Object[0]);
                if (TextUtils.isEmpty(userId)) {
                    // A fixed fallback id is used when the SDK returns none.
                    userId = "20170322";
                }
                final String loginUid = userId;
                ApiClient.loginByCode(4, userId).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    // Failures here are ignored, so the app stays logged out.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onUserLoaded((User) o);
                    }

                    public void onUserLoaded(User user) {
                        // Saving the uid and type 4 lets autoLogin take the third-party branch on
                        // a later start.
                        PreferencesUtil.put(context, "key_third_login_uid", loginUid);
                        PreferencesUtil.put(context, "key_login_type", 4);
                        UserSession.getInstance().login(user);
                        RxBus.getInstance().post(new BooleanHolder(true));
                    }
                });
            }
        }

    }


    public boolean isLoggedIn() {
        return currentUser != null;
    }


    public boolean isGuest() {
        // Guest when no user is set or its user_id is not positive, for example a restored user
        // with user_id 0.
        return !(isLoggedIn() && currentUser.user_id > 0);
    }

}
