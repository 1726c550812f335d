/*
 * Shows the external account a user signed in with and offers two next steps: create a new account
 * or bind to an existing one. The OauthInfo read from the launching intent fills the avatar, name
 * and welcome line. It is then handed unchanged to whichever next screen the user picks. A bus
 * subscription closes this screen when a true BooleanHolder is posted. A focus listener moves the
 * MainUpView border to each newly focused view.
 */
package com.qualevia.tv.activites;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.tv.R;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.OauthInfo;
import com.qualevia.tv.views.widgets.MainUpView;
import com.bumptech.glide.Glide;

import rx.Subscriber;

public class OauthTransferActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public static final String OAUTHINFO_KEY="oauthinfo_key";

    @Bind(R.id.user_head)
    com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView userHead;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.oauth_weclome)
    TextView oauthWeclome;
    @Bind(R.id.create_account)
    LinearLayout createAccount;
    @Bind(R.id.bind_account)
    LinearLayout bindAccount;

    /**
     * Draws the focus border. It is created in initViews before the focus listener is registered,
     * because onGlobalFocusChanged uses it.
     */
    MainUpView mainUpView;

    OauthInfo oauthInfo;
    @Override
    public int getLayoutId() {
        return R.layout.activity_oauthtransfer;
    }

    @Override
    public void initViews() {
        mainUpView = new MainUpView(this);
        mainUpView.setShadowDrawable(null);
        mainUpView.setUpRectResource(R.drawable.fly_border);
        mainUpView.setDrawUpRectPadding(new Rect(7, 7, 7, 7));
        // The listener sits on the view tree that createAccount belongs to, so focus moves between
        // any views on this screen reach onGlobalFocusChanged.
        createAccount.getViewTreeObserver().addOnGlobalFocusChangeListener(this);

        oauthInfo= (OauthInfo) this.getIntent().getSerializableExtra(OAUTHINFO_KEY);

        // Without the extra, the header keeps its layout defaults, and both buttons forward a null
        // oauthInfo.
        if(oauthInfo!=null) {

            Glide.with(this).load(oauthInfo.profileUrl).placeholder(R.mipmap.ic_user_head_default).crossFade(R.anim.fade_in).into(userHead);
            userName.setText(oauthInfo.nick_name);
            // Platform codes other than 3, 4 or 5 leave source empty, so the welcome text is
            // formatted with a blank platform label.
            String source="";
            if(oauthInfo.platform==3){
                source="QQ";
            }else if(oauthInfo.platform==4){
                source="微信";
            }else if(oauthInfo.platform==5){
                source="微博";
            }
            oauthWeclome.setText(getResources().getString(R.string.oauth_weclome,source));
        }
        // The subscription ends when the activity is destroyed. A BooleanHolder whose value is
        // false is ignored.
        RxBus.getInstance().toObservable(BooleanHolder.class).compose(bindUntilDestroy()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                onFinishEvent((BooleanHolder) o);
            }

            public void onFinishEvent(BooleanHolder finishEvent) {
                if (finishEvent.value) {
                    finish();
                }
            }
        });

        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OauthTransferActivity.this,CreateAccountActivity.class);
                intent.putExtra(OAUTHINFO_KEY,oauthInfo);
                startActivity(intent);
            }
        });

        bindAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OauthTransferActivity.this,BindAccountActivity.class);
                intent.putExtra(OAUTHINFO_KEY,oauthInfo);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // When focus leaves the window, newFocus is null and the border stays where it was.
        if (newFocus != null)
            mainUpView.setFocusView(newFocus, oldFocus, 1.1f);
    }
}
