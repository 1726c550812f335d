/*
 * A tab showing the logged-in user's name, grade, number and avatar, with actions for login or
 * logout, the about page and a version check. The user is read from UserSession when the view is
 * created and again each time a BooleanHolder arrives on RxBus. Logout posts that same event, so
 * the screen refreshes through one path. The version label and the update check both depend on the
 * channel from AppUtil.getChannel, and loginLogout is hidden when AppUtil.isUnicom is true.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.QualeviaApplication;
import com.qualevia.tv.R;
import com.qualevia.tv.activites.AboutActivity;
import com.qualevia.tv.activites.LoginActivity;
import com.qualevia.tv.app.UpdateChecker;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.User;
import com.qualevia.tv.models.VersionModel;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.widgets.MainLayout;
import com.qualevia.tv.views.widgets.ReflectItemView;
import com.qualevia.tv.views.widgets.TvDialogBuilder;
import com.bumptech.glide.Glide;

import rx.Subscriber;

public class PersonalCenterFragment extends TabFragment {


    @Bind(R.id.user_head)
    ImageView userHead;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.user_grade)
    TextView userGrade;
    @Bind(R.id.user_num)
    TextView userNum;
    @Bind(R.id.card_login)
    ReflectItemView cardLogin;
    @Bind(R.id.about_us)
    ReflectItemView cardAboutUs;
    @Bind(R.id.card_download_app)
    ReflectItemView cardDownloadApp;
    @Bind(R.id.card_version_update)
    ReflectItemView cardVersionUpdate;
    @Bind(R.id.mainlayout)
    MainLayout mainlayout;
    @Bind(R.id.login_logout)
    Button loginLogout;
    @Bind(R.id.app_version_name)
    TextView appVersionName;
    @Bind(R.id.tv_version)
    TextView tvVersion;

    /**
     * Set once in onViewCreated and compared with "xiaomi" both for the label text and in
     * onVersionUpdae.
     */
    String channel;

    /**
     * A null user means no one is logged in. It is replaced on every BooleanHolder event.
     */
    private User user;

    public static PersonalCenterFragment newInstance() {
        return new PersonalCenterFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user = UserSession.getInstance().getCurrentUser();
        cardLogin.setTag(R.integer.tag_view_postion, 0);
        cardDownloadApp.setTag(R.integer.tag_view_postion, 0);
        cardAboutUs.setTag(R.integer.tag_view_postion, 0);
        loginLogout.setTag(R.integer.tag_view_postion, 0);

        if(AppUtil.isUnicom(getActivity())){
            loginLogout.setVisibility(View.GONE);
        }
        // The version name is formatted into the app_version_name string resource.
        appVersionName.setText(getResources().getString(R.string.app_version_name, AppUtil.getVersionName(getActivity())));
        channel = AppUtil.getChannel(getActivity());
        // TextUtils.equals accepts a null channel, which simply takes the else branch.
        if(TextUtils.equals(channel, "xiaomi")){
            tvVersion.setText("当前版本");
        }else{
            tvVersion.setText("版本更新");
        }
        updateUserView();
        // When loginLogout gains focus, onRetry runs and clears content focus inside mainlayout.
        loginLogout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onRetry();
                }
            }
        });
        // bindToLifecycle ends this subscription with the fragment's lifecycle. The event's
        // contents are ignored; any BooleanHolder reloads the user.
        RxBus.getInstance().toObservable(BooleanHolder.class).compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleUserChanged((BooleanHolder) o);
                    }

                    public void handleUserChanged(BooleanHolder booleanHolder) {
                        user = UserSession.getInstance().getCurrentUser();
                        updateUserView();
                    }
                });
    }

    /**
     * The name falls back from nick_name to full_name to the freshman string. For example, an
     * empty nick_name and a full_name of "A" show "A".
     */
    private void updateUserView() {
        if (user == null) {
            userName.setText("未登录");
            userGrade.setText("");
            userNum.setText("");
            loginLogout.setText("登录");
            userHead.setImageResource(R.mipmap.ic_user_head_default);
        } else {
            if (!TextUtils.isEmpty(user.nick_name)) {
                userName.setText(user.nick_name);
            } else if (!TextUtils.isEmpty(user.full_name)) {
                userName.setText(user.full_name);
            } else {
                userName.setText(getString(R.string.freshman));
            }
            loginLogout.setText("注销");
            userGrade.setText(user.grade_name);
            userNum.setText("学号:" + user.user_num);
            // The default head stays visible until Glide finishes loading head_img, and then fades
            // in.
            Glide.with(this).load(user.head_img).placeholder(R.mipmap.ic_user_head_default).animate(R.anim.fade_in).into(userHead);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal_center;
    }

    @Override
    public String getTitle() {
        return "个人中心";
    }

    @OnClick(R.id.login_logout)
    public void onLoginClick() {
        // user is the field last refreshed from UserSession, so the button follows what the screen
        // currently shows.
        if (user == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            TvDialogBuilder builder = new TvDialogBuilder(getActivity());
            builder.createDialog().setMessage("确定注销此账户？")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // logout runs before the post, so handleUserChanged in this fragment
                            // reads a null user and switches the view to the logged-out state.
                            UserSession.getInstance().logout();
                            RxBus.getInstance().post(new BooleanHolder());
                        }
                    }).setNegativeButton("取消", null).show();

        }
    }

    @OnClick(R.id.about_us)
    public void aboutUs() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    /**
     * Skipped entirely on xiaomi. A request error shows its message.
     */
    @OnClick(R.id.card_version_update)
    public void onVersionUpdae() {
        if(!TextUtils.equals(channel, "xiaomi")){
            // The channel is read again from AppUtil here rather than taken from the field.
            ApiClient.getVersion(AppUtil.getChannel(getActivity()))
                    .compose(applySchedulers())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            AppUtil.showToast(QualeviaApplication.getInstance(), e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            handleVersion((VersionModel) o);
                        }

                        public void handleVersion(VersionModel versionModel) {
                            UpdateChecker checker = new UpdateChecker(getActivity());
                            // When check returns false, a toast says the app is already up to
                            // date.
                            if (!checker.check(versionModel)) {
                                AppUtil.showToast(QualeviaApplication.getInstance(), "已经是最新版本");
                            }
                        }

                    });
        }
    }

    @Override
    public void onCancel() {
        // The view may already be unbound when TabFragment calls this, hence the null check.
        if (cardAboutUs != null) {
            cardAboutUs.requestFocus();
        }
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onRetry() {
        // mainlayout is null after unbind, so the call is skipped once the view is gone.
        if (mainlayout != null) {
            mainlayout.clearContentFocus();
        }
    }


}
