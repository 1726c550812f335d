/*
 * Lets the signed-in user pay for a VIP product, switching between two payment panels in one
 * container. The product and grade come from the launching intent and are passed to each panel's
 * fragment. The first panel is added at once. The second is created only when its tab first gains
 * focus; after that, the tabs just hide and show the existing fragments. The tab that last gained
 * focus stays selected, and dispatchKeyEvent uses that to send a left press back to it. A
 * PositionHolder with position 0 on the bus shows a success toast and closes the screen.
 */
package com.qualevia.tv.activites;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.tv.R;
import com.qualevia.tv.bus.PositionHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.fragments.PayUseWxFragment;
import com.qualevia.tv.fragments.PayUseZfbFragment;
import com.qualevia.tv.models.User;
import com.qualevia.tv.models.VipProduct;
import com.bumptech.glide.Glide;

import rx.functions.Action1;
import rx.functions.Func1;

public class PayActivity extends BaseActivity {
    public static final String ORDER_INFO="ORDER_INFO";
    public static final String VIPPRODUCT_INFO="VIPPRODUCT_INFO";
    public static final String GRADE_INFO="grade_info";
    @Bind(R.id.user_head)
    com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView userHead;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.container)
    FrameLayout container;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Bind(R.id.pay_use_zfb)
    LinearLayout payUseZfb;
    @Bind(R.id.pay_use_wx)
    LinearLayout payUseWx;
    private VipProduct vipProduct;
    /**
     * initViews reads this without a null check, so a user must be signed in before this screen
     * opens.
     */
    private User user;
    PayUseZfbFragment zfbFragment;
    PayUseWxFragment wxFragment;
    private int grade;
    private FragmentManager fragmentManager;
    @Override
    public void initViews() {
        vipProduct= (VipProduct) this.getIntent().getSerializableExtra(VIPPRODUCT_INFO);
        // If the grade extra is missing, grade defaults to 0.
        grade=this.getIntent().getIntExtra(GRADE_INFO,0);
        user= UserSession.getInstance().getCurrentUser();

        // The displayed name falls back from nick name to full name to a fixed newcomer string.
        // TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(user.nick_name)) {
            userName.setText(user.nick_name);
        } else if (!TextUtils.isEmpty(user.full_name)) {
            userName.setText(user.full_name);
        } else {
            userName.setText(getString(R.string.freshman));
        }
        zfbFragment=PayUseZfbFragment.newInstance(vipProduct,grade);
        fragmentManager=getSupportFragmentManager();

        // The first panel is shown at start, but neither tab is marked selected until one of them
        // gains focus.
        fragmentManager.beginTransaction()
                .add(R.id.container,zfbFragment).commit();

        Glide.with(this).load(user.head_img).placeholder(R.mipmap.ic_user_head_default).crossFade(R.anim.fade_in).into(userHead);
            payUseZfb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus does nothing. Fragment changes are also skipped once the
                    // activity is finishing.
                    if (hasFocus&&!isFinishing()) {
                        FragmentTransaction ft=fragmentManager.beginTransaction();
                        // Only a fragment that is currently visible gets hidden. Example: on the
                        // first focus of the wx tab, the zfb panel is hidden, and wxFragment is
                        // null, so it is created and added. On a later focus of the zfb tab, wx is
                        // hidden and zfb is shown again.
                        if(wxFragment!=null&&wxFragment.isVisible()){
                            ft.hide(wxFragment);
                        }
                        // initViews already sets zfbFragment, so this branch normally takes the
                        // show path.
                        if(zfbFragment==null){
                            zfbFragment=PayUseZfbFragment.newInstance(vipProduct,grade);
                            ft.add(R.id.container,zfbFragment);
                        }else{
                            ft.show(zfbFragment);
                        }
                        ft.commit();
                        // The selected flag records the chosen tab for dispatchKeyEvent.
                        payUseZfb.setSelected(true);
                        payUseWx.setSelected(false);
                    }
                }
            });
            payUseWx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus&&!isFinishing()) {
                        FragmentTransaction ft=fragmentManager.beginTransaction();
                        if(zfbFragment!=null&&zfbFragment.isVisible()){
                            ft.hide(zfbFragment);
                        }
                        if(wxFragment==null){
                            wxFragment=PayUseWxFragment.newInstance(vipProduct,grade);
                            ft.add(R.id.container,wxFragment);
                        }else{
                            ft.show(wxFragment);
                        }
                        ft.commit();
                        payUseZfb.setSelected(false);
                        payUseWx.setSelected(true);
                    }
                }
        });
        // Only position 0 counts as a finished payment; other positions are filtered out. The
        // subscription ends on destroy.
        RxBus.getInstance().
                toObservable(PositionHolder.class).
                compose(this.<PositionHolder>bindUntilDestroy()).
                filter(new Func1<PositionHolder,Boolean>() {
                    @Override
                    public Boolean call(PositionHolder positionHolder) {
                        return positionHolder.position==0;
                    }
                }).
                subscribe(new Action1<PositionHolder>() {
                    @Override
                    public void call(PositionHolder positionHolder) {
                        showToast("支付成功");
                        finish();
                    }
                }
        );
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On a left press while neither tab has focus (for example, focus is inside a payment
        // panel), focus jumps to whichever tab is selected and the event is consumed. If no tab is
        // selected, or a tab already has focus, the key goes through normal dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!(payUseZfb.isFocused()||payUseWx.isFocused())) {
                        if(payUseZfb.isSelected()){
                            payUseZfb.requestFocus();
                            return true;
                        }else if(payUseWx.isSelected()){
                            payUseWx.requestFocus();
                            return true;
                        }
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
