/*
 * Base for the app's activities. onCreate inflates getLayoutId, binds Butter Knife fields, then
 * calls initViews and then initData, so both hooks can use bound views. onResume and onPause
 * forward to the two analytics SDKs, and onResume passes the concrete class's simple name. The
 * class also offers RxLifecycle transformers, a lazily created shared ProgressDialog and a toast
 * shortcut. On destroy it hands the activity to LeakCanary's watcher and dismisses the dialog.
 */
package com.qualevia.tv.activites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.QualeviaApplication;
import com.qualevia.tv.app.UserSession;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.c;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public abstract class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which finds views in the inflated
        // layout, and initViews relies on those bound fields.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        c.a();
        MobclickAgent.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        c.a(this, getClass().getSimpleName());
        MobclickAgent.b(this);
    }

    public abstract void initViews();

    /**
     * Optional hook, empty by default, called right after initViews.
     */
    public void initData() {
    }

    public abstract int getLayoutId();

    protected void showToast(String tip) {
        AppUtil.showToast(this, tip);
    }

    protected final <T> Observable.Transformer<T, T> bindLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Applies the lifecycle binding, runs the upstream work on the io scheduler and
                // delivers results on the main thread, so onNext may touch views.
                return observable.compose(bindToLifecycle()).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    protected final <T> Observable.Transformer<T, T> bindUntilDestroy() {
        // Unlike bindLifecycle, this leaves threading unchanged and only ends the stream at
        // DESTROY.
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    /**
     * Created on first use and shared by showProgress, showProgressMessage and dismissProgress.
     */
    ProgressDialog progressDialog;

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    public void showProgressMessage(String msg) {
        // Does nothing once the activity is finishing, while showProgress shows the dialog without
        // this check.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        com.orhanobut.logger.Logger.d("onSaveInstanceState-->", new Object[0]);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        com.orhanobut.logger.Logger.d("onRestoreInstanceState-->", new Object[0]);
        //判断用户如果为试用用户
        if (UserSession.getInstance().isGuest()) {
            UserSession.getInstance().restoreSession();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application's RefWatcher is asked to check that this destroyed activity is later
        // garbage collected.
        com.squareup.leakcanary.RefWatcher refWatcher = QualeviaApplication.getInstance().getRefWatcher();
        refWatcher.watch(this);
        // Dismisses a dialog that is still showing so it does not outlive the activity.
        dismissProgress();
    }

}
