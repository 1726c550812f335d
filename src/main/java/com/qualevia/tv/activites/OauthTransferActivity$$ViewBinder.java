/*
 * Connects OauthTransferActivity's five view fields to their layout views by id, and clears them
 * again. bind must run after the layout is inflated. unbind drops the references so the activity
 * no longer holds its views.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class OauthTransferActivity$$ViewBinder<T extends com.qualevia.tv.activites.OauthTransferActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description when the id is absent from source. A
    // layout missing any of these ids therefore stops binding at that field.
    view = finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = finder.castView(view, R.id.user_head, "field 'userHead'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.oauth_weclome, "field 'oauthWeclome'");
    target.oauthWeclome = finder.castView(view, R.id.oauth_weclome, "field 'oauthWeclome'");
    view = finder.findRequiredView(source, R.id.create_account, "field 'createAccount'");
    target.createAccount = finder.castView(view, R.id.create_account, "field 'createAccount'");
    view = finder.findRequiredView(source, R.id.bind_account, "field 'bindAccount'");
    target.bindAccount = finder.castView(view, R.id.bind_account, "field 'bindAccount'");
  }

  @Override public void unbind(T target) {
    target.userHead = null;
    target.userName = null;
    target.oauthWeclome = null;
    target.createAccount = null;
    target.bindAccount = null;
  }
}
