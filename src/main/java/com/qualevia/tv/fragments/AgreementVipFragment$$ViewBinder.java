/*
 * Connects AgreementVipFragment to its layout: bind finds the required WebView by id, casts it and
 * stores it in vipAgreement, and unbind clears that field again.
 */
package com.qualevia.tv.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class AgreementVipFragment$$ViewBinder<T extends AgreementVipFragment> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {

      target.vipAgreement = ((WebView) finder.castView((View) finder.findRequiredView(source, R.id.vip_agreement, "field 'vipAgreement'"), R.id.vip_agreement, "field 'vipAgreement'"));
    }

    @Override public void unbind(T target) {

      target.vipAgreement = null;
    }
}
