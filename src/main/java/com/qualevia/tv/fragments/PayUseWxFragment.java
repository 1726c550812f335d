/*
 * Fills the product name and price from the fragment arguments, then runs loadOrder. The loadOrder
 * callbacks switch between three visible states: a spinner while the order request runs, the QR
 * image once its bitmap is ready, and the refresh button after any failure. refreshSubscription is
 * the shared state that links these stages. It holds the repeating payment check, is replaced on
 * each new QR code, and is cancelled on success or in onDestroyView. The fragment must be created
 * through newInstance, because onViewCreated reads the product and grade from the arguments.
 */
package com.qualevia.tv.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.PositionHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.Order;
import com.qualevia.tv.models.User;
import com.qualevia.tv.models.VipProduct;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ApiException;
import com.qualevia.tv.net.ApiSubscriber;
import com.qualevia.tv.utils.QrCodeUtil;
import com.orhanobut.logger.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Payment screen. It creates an order for the chosen VIP product and shows the order's wx_url as a
 * QR code. Every five seconds after the code appears, it checks the payment.
 */
public class PayUseWxFragment extends BaseFragment{


    /**
     * These are the argument keys. newInstance fills VIPPRODUCT_INFO and GRADE_INFO, while
     * ORDER_INFO is only read, so order is null unless a caller puts it in the arguments.
     */
    public static final String VIPPRODUCT_INFO = "VIPPRODUCT_INFO";
    public static final String GRADE_INFO = "grade_info";
    public static final String ORDER_INFO = "ORDER_INFO";
    @Bind(R.id.vip_period)
    TextView vipPeriod;
    @Bind(R.id.vip_cost)
    TextView vipCost;
    @Bind(R.id.wx_erweima)
    ImageView wxErweima;
    @Bind(R.id.progressbar)
    ProgressBar progressbar;
    @Bind(R.id.refresh)
    LinearLayout refresh;
    @Bind(R.id.vip_agree_text)
    TextView vipAgree;
    VipProduct vipProduct;
    Order order;
    /**
     * Taken from UserSession in onViewCreated; loadOrder dereferences it, so a current user must
     * exist before the order is created.
     */
    private User user;
    private int gradeLevel;
    /**
     * Holds the five-second check loop. At most one loop runs at a time, because showQrCode
     * cancels the old one before starting another.
     */
    private Subscription refreshSubscription;

    public PayUseWxFragment() {

    }

    /**
     * Example: newInstance(product, 2) stores the product as a Serializable and 2 as the grade
     * level, which loadOrder later passes to createOrder.
     */
    public static PayUseWxFragment newInstance(VipProduct vipProduct,int level) {
        PayUseWxFragment fragment = new PayUseWxFragment();
        Bundle args = new Bundle();
        args.putSerializable(VIPPRODUCT_INFO, vipProduct);
        args.putInt(GRADE_INFO, level);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_use_wx;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        this.order=(Order)bundle.getSerializable(ORDER_INFO);


        gradeLevel= bundle.getInt(GRADE_INFO);
        this.vipProduct = (VipProduct) bundle.getSerializable(VIPPRODUCT_INFO);

        vipPeriod.setText(vipProduct.product_name);
        // The price is shown with the yuan sign after it; for example, a price of 30 is shown as
        // 30元.
        vipCost.setText(vipProduct.price + "元");

        UserSession session = UserSession.getInstance();
        user=session.getCurrentUser();

        // Keep focus from moving down while the refresh button is hidden
        vipAgree.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
                if (isKeyDown && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (refresh.getVisibility() == View.GONE) {
                            return true;
                        }
                }
                return false;
            }
        });

        // Refresh always swallows DPAD_DOWN key-downs, so focus cannot leave it downward; other
        // keys pass through.
        refresh.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
                if (isKeyDown && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
                return false;
            }
        });

        // Called last, after user and vipProduct are set, because the order request reads both.
        loadOrder();

    }

    @OnClick(R.id.vip_agree_text)
    public void onAgreeClick(){
        AgreementVipFragment dialogFragment = new AgreementVipFragment();
        dialogFragment.show(getChildFragmentManager(), "");
    }

    public void loadOrder() {
        // Each call starts a new order request. Since refresh runs this again, a retry creates
        // another order from the same user, product, price and grade.
        ApiClient.createOrder(user.user_id,vipProduct.vip_id,vipProduct.month_num, vipProduct.price,gradeLevel)
                .compose(PayUseWxFragment.this.<Order>applySchedulers())
                .subscribe(new ApiSubscriber<Order>() {
                    @Override
                    protected void onApiError(ApiException e) {
                        progressbar.setVisibility(View.GONE);
                        refresh.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressbar.setVisibility(View.VISIBLE);
                        wxErweima.setVisibility(View.GONE);
                        refresh.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Order order) {
                        onOrderLoaded(order);
                    }

                    public void onOrderLoaded(final Order result) {
                        // A null order hides the spinner and offers only refresh, so the user can
                        // retry the order.
                        if (result != null) {

                            // The order's wx_url is encoded through the same applySchedulers
                            // transformer; the check loop starts only once this bitmap reaches
                            // showQrCode.
                            PayUseWxFragment.this.createQrCode(result.wx_url).compose(applySchedulers())
                                    .subscribe(new Subscriber<Bitmap>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Logger.e(e.getMessage(), new Object[0]);
                                            progressbar.setVisibility(View.GONE);
                                            refresh.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onNext(Bitmap bitmap) {
                                            showQrCode(bitmap);
                                        }

                                        public void showQrCode(Bitmap qrcode) {
                                            progressbar.setVisibility(View.GONE);
                                            wxErweima.setVisibility(View.VISIBLE);
                                            wxErweima.setImageBitmap(qrcode);
                                            // Cancelling first matters after a retry; without it,
                                            // the previous order's loop would keep polling
                                            // alongside the new one.
                                            if (refreshSubscription != null) {
                                                refreshSubscription.unsubscribe();
                                            }
                                            // Check the payment state every five seconds
                                            refreshSubscription = Observable.interval(5L, TimeUnit.SECONDS)
                                                    .subscribe(new Action1<Long>() {
                                                        @Override
                                                        public void call(Long aLong) {
                                                            checkPayResult(aLong);
                                                        }

                                                        public void checkPayResult(Long aLong) {
                                                            // Each tick sends a separate request for the same
                                                            // orderId. A slow reply does not delay the next
                                                            // tick, so requests can overlap.
                                                            ApiClient.submitCheck(result.orderId)
                                                                    .compose(PayUseWxFragment.this.<Boolean>applySchedulers())
                                                                    .subscribe(new ApiSubscriber<Boolean>() {
                                                                        @Override
                                                                        protected void onApiError(ApiException e) {
                                                                            Logger.d("pay result false", new Object[0]);
                                                                        }

                                                                        @Override
                                                                        public void onCompleted() {

                                                                        }

                                                                        @Override
                                                                        public void onNext(Boolean aBoolean) {
                                                                            onPayResult(aBoolean);
                                                                        }

                                                                        public void onPayResult(Boolean result) {
                                                                            Logger.d("pay result "+result, new Object[0]);
                                                                            // Only a true result posts PositionHolder(0) on the
                                                                            // bus, once: it ends the checks. A false result is
                                                                            // just logged.
                                                                            if (result) {
                                                                                refreshSubscription.unsubscribe();
                                                                                RxBus.getInstance().post(new PositionHolder(0));
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    });
                                        }
                                    });

                        } else {
                            progressbar.setVisibility(View.GONE);
                            refresh.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @OnClick(R.id.refresh)
    public void refresh(){
        loadOrder();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the payment checks when the view goes away; the null check covers a view destroyed
        // before any QR code was shown.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    public Observable<Bitmap> createQrCode(final String content) {
        // Encoding happens inside call at subscription time, with both sides set to the x400
        // dimension in pixels.
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                int dimen = getResources().getDimensionPixelOffset(R.dimen.x400);
                Bitmap bitmap = QrCodeUtil.createQrCode(content, dimen, dimen);
                // The size is logged only for a non-null bitmap; a null result is still passed to
                // onNext and reaches showQrCode unchanged.
                if (bitmap != null) {
                    Logger.d("bitmap->" + bitmap.getWidth() + "," + bitmap.getHeight(), new Object[0]);
                }
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        });
    }
}
