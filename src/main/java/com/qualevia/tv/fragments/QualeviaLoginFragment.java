/*
 * Login form with account and password fields, a tip line for messages and a button that opens
 * registration. onLogin checks the input and calls ApiClient on the io thread through
 * applySchedulers. On success it records the user in UserSession, saves the credentials to
 * preferences and posts BooleanHolder(true) on RxBus for listeners elsewhere.
 */
package com.qualevia.tv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.HashUtils;
import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.activites.RegisterActivity;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;

import rx.Subscriber;

public class QualeviaLoginFragment extends BaseFragment {
    @Bind(R.id.account)
    EditText account;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.login)
    Button login;
    @Bind(R.id.register)
    Button register;
    @Bind(R.id.tip)
    TextView tip;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qualevia_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The checks run in order and stop at the first failure, which is written to tip: empty
     * account, then empty password, then an account that HashUtils rejects. Only input that passes
     * all three reaches the network.
     */
    @OnClick(R.id.login)
    public void onLogin() {
        final String userName = account.getText().toString();
        final String passWord = password.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            tip.setText("账号不能为空");
        } else if (TextUtils.isEmpty(passWord)) {
            tip.setText("密码不能为空");
        } else if (!HashUtils.isValidAccount(userName)) {
            tip.setText("账号输入错误");
        } else {
            ApiClient.loginWithCredentials(userName, passWord)
                    .compose(applySchedulers())
                    .subscribe(new Subscriber<User>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoading("正在登录");
                        }

                        @Override
                        public void onCompleted() {
                            hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The throwable's message is shown as-is in tip, and onError and
                            // onCompleted both hide the dialog.
                            tip.setText(e.getMessage());
                            hideLoading();
                        }

                        @Override
                        public void onNext(User user) {
                            UserSession.getInstance().login(user);
                            PreferencesUtil.put(getActivity(), "key_user_name", userName);
                            PreferencesUtil.put(getActivity(), "key_pass_word", passWord);
                            PreferencesUtil.put(getActivity(), "key_login_type", 0);
                            RxBus.getInstance().post(new BooleanHolder(true));
                        }
                    });
        }
    }

    @OnClick(R.id.register)
    public void onRegister() {
        startActivity(new Intent(getActivity(), RegisterActivity.class));


    }

    public void focusAccount() {
        // isVisible implies the view is attached, so account is bound. Calling this earlier, or
        // after onDestroyView, does nothing instead of touching a null field.
        if (isVisible()) {
            account.requestFocus();
        }
    }
}
