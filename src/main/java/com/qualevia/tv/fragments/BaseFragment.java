/*
 * Base for support-library fragments: it inflates the subclass's layout, binds and unbinds its
 * views with ButterKnife, and offers Rx helpers and one shared progress dialog. Views bound in
 * onCreateView are cleared in onDestroyView, so subclasses may touch them only in between.
 * applySchedulers runs work on the io scheduler, delivers it on the main thread and ends it with
 * the lifecycle.
 */
package com.qualevia.tv.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.qualevia.common.util.AppUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseFragment extends RxFragment {
    public interface TitleProvider {
        String getTitle();
    }

    public interface FragmentActions {
        void onConfirm();

        void onCancel();

        void onRetry();
    }

    public interface TabSwitchListener {
        void onSwitchInFromLeft();

        void onSwitchInFromRight();
    }

    /**
     * Created on the first showLoading call and reused for later messages. It stays null until
     * then, and hideLoading allows for that.
     */
    ProgressDialog progressDialog;

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    // 绑定生命周期，并切换订阅与回调线程
    protected final <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable<T>) observable)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    protected final <T> Observable.Transformer<T, T> bindLifecycle() {
        // Unlike applySchedulers, this only ties the stream to the DESTROY event and leaves
        // threading to the caller.
        return bindUntilEvent(FragmentEvent.DESTROY);
    }

    public void showLoading(String message) {
        // Skips the dialog when the fragment is detached or its activity is finishing, since a
        // dialog needs a live activity window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        AppUtil.showToast(getActivity(), msg);
    }

}
