/*
 * Shows a VIP product's name and price, creates an order for it, draws the order's zfb_url as a QR
 * code and then asks the server every 5 seconds whether the order is paid. Once it is paid,
 * polling stops and a PositionHolder(0) is posted on RxBus. Control runs onViewCreated,
 * createOrder, handleOrder, createQrBitmap, showQrCode, pollPayResult, handleResult; the refresh
 * button restarts that chain with a new order. paySubscription is the state these steps share, and
 * onDestroyView cancels it. The fragment must be built through newInstance, because onViewCreated
 * reads the product and grade from its arguments.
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

public class PayUseZfbFragment extends BaseFragment {

    public static final String ORDER_INFO = "ORDER_INFO";
    public static final String VIPPRODUCT_INFO = "VIPPRODUCT_INFO";
    /**
     * Argument key for the grade that is sent with each order request.
     */
    public static final String GRADE_INFO = "grade_info";
    @Bind(R.id.vip_period)
    TextView vipPeriod;
    @Bind(R.id.vip_cost)
    TextView vipCost;
    @Bind(R.id.zfb_erweima)
    ImageView zfbErweima;
    @Bind(R.id.progressbar)
    ProgressBar progressbar;
    @Bind(R.id.refresh)
    LinearLayout refresh;
    @Bind(R.id.vip_agree_text)
    TextView vipAgree;
    /**
     * At most one payment check runs at a time. showQrCode replaces it, a paid result and
     * onDestroyView cancel it.
     */
    private Subscription paySubscription;
    /**
     * Read from the arguments in onViewCreated and passed unchanged to ApiClient.createOrder.
     */
    private int grade;

    VipProduct vipProduct;
    /**
     * Taken from UserSession once, when the view is created, so later login changes are not seen
     * by this fragment.
     */
    private User user;

    /**
     * Stores the product as a Serializable and the grade as an int under the two keys that
     * onViewCreated reads back.
     */
    public static PayUseZfbFragment newInstance(VipProduct vipProduct, int grade) {
        PayUseZfbFragment fragment = new PayUseZfbFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(VIPPRODUCT_INFO, vipProduct);
        bundle.putInt(GRADE_INFO, grade);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_use_zfb;
    }

    @OnClick(R.id.vip_agree_text)
    public void onAgreeClick() {
        // Each click opens a new dialog, shown through the child fragment manager with an empty
        // tag.
        AgreementVipFragment agreementVipFragment = new AgreementVipFragment();
        agreementVipFragment.show(getChildFragmentManager(), "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        vipProduct = (VipProduct) arguments.getSerializable(VIPPRODUCT_INFO);
        grade = arguments.getInt(GRADE_INFO);
        vipPeriod.setText(vipProduct.product_name);
        // The price is concatenated with the 元 suffix as it stands; for example, a price of 30
        // reads 30元.
        vipCost.setText(vipProduct.price + "元");
        user = UserSession.getInstance().getCurrentUser();
        // Swallows DPAD down while the refresh button is hidden
        vipAgree.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && refresh.getVisibility() == View.GONE) {
                    // Consuming the key keeps focus on vipAgree. Any other key, or a visible
                    // refresh button, falls through to the default focus search.
                    return true;
                }
                return false;
            }
        });
        // refresh consumes every DPAD down press whatever its state, so focus never moves below
        // it.
        refresh.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
                return false;
            }
        });
        // The first order is requested as soon as the views are bound.
        createOrder();
    }

    @OnClick(R.id.refresh)
    public void refresh() {
        createOrder();
    }

    /**
     * Each call creates a new order. onStart shows the spinner and hides the QR code and refresh.
     * Only an error or a missing order brings refresh back.
     */
    public void createOrder() {
        // Sends user_id, the product's vip_id, month_num and price, plus grade. The callbacks run
        // on the schedulers that applySchedulers sets.
        ApiClient.createOrder(user.user_id, vipProduct.vip_id, vipProduct.month_num, vipProduct.price,grade)
                .compose(applySchedulers())
                .subscribe(new ApiSubscriber<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Order order) {
                        handleOrder(order);
                    }

                    @Override
                    protected void onApiError(ApiException e) {
                        // A failed order hides the spinner and leaves the QR code hidden, so
                        // refresh is the only way forward.
                        progressbar.setVisibility(View.GONE);
                        refresh.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressbar.setVisibility(View.VISIBLE);
                        zfbErweima.setVisibility(View.GONE);
                        refresh.setVisibility(View.GONE);
                    }

                    public void handleOrder(final Order order) {
                        // With a null order nothing further runs. Only refresh is offered, so
                        // the user can retry the order.
                        if (order == null) {
                            progressbar.setVisibility(View.GONE);
                            refresh.setVisibility(View.VISIBLE);
                            return;
                        }
                        // This subscriber closes over order, so the polling it starts uses that
                        // order's orderId even after refresh creates a newer order elsewhere.
                        Subscriber<Bitmap> qrSubscriber = new Subscriber<Bitmap>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A QR failure is logged and no payment check starts. Only
                                // refresh is offered, so the user can retry the order.
                                Logger.json(e.getMessage());
                                progressbar.setVisibility(View.GONE);
                                refresh.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                showQrCode(bitmap);
                            }

                            public void showQrCode(Bitmap bitmap) {
                                progressbar.setVisibility(View.GONE);
                                zfbErweima.setVisibility(View.VISIBLE);
                                zfbErweima.setImageBitmap(bitmap);
                                // Cancelling the previous poller first keeps an older order from
                                // being checked alongside the new one.
                                if (paySubscription != null) {
                                    paySubscription.unsubscribe();
                                }
                                // Checks the order's payment state on a 5 second schedule
                                paySubscription = Observable.interval(5, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        pollPayResult(aLong);
                                    }

                                    public void pollPayResult(Long aLong) {
                                        // Each tick sends its own check request. The interval does
                                        // not wait for a reply, so a slow response can overlap the
                                        // next tick.
                                        ApiClient.submitCheck(order.orderId)
                                                .compose(applySchedulers())
                                                .subscribe(new ApiSubscriber() {
                                                    @Override
                                                    public void onCompleted() {

                                                    }

                                                    @Override
                                                    public void onNext(Object pay) {
                                                        // The check result is cast to Boolean, so the
                                                        // response body of submitCheck must carry a boolean.
                                                        handleResult((Boolean) pay);
                                                    }

                                                    @Override
                                                    protected void onApiError(ApiException e) {
                                                        // An error is only logged. The interval keeps
                                                        // ticking, so the next check still runs 5 seconds
                                                        // later.
                                                        Logger.d("pay result false");
                                                    }

                                                    public void handleResult(Boolean pay) {
                                                        Logger.d("pay result " + pay);
                                                        // A paid order ends paySubscription, so the paid
                                                        // event is posted once.
                                                        if (pay) {
                                                            paySubscription.unsubscribe();
                                                            RxBus.getInstance().post(new PositionHolder(0));
                                                        }
                                                    }
                                                });

                                    }
                                });
                            }

                        };
                        // Builds the QR from the order's zfb_url through the same scheduler
                        // transform, then hands it to qrSubscriber.
                        createQrBitmap(order.zfb_url).compose(applySchedulers())
                                .subscribe(qrSubscriber);


                    }
                });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // paySubscription is still null if no QR code was ever shown, for example when the order
        // request failed.
        if (paySubscription != null) {
            paySubscription.unsubscribe();
        }
    }

    /**
     * Each subscription generates a fresh square bitmap whose side is the x400 dimension in
     * pixels, emits it once and completes.
     */
    public Observable<Bitmap> createQrBitmap(final String url) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                generateBitmap((Subscriber) o);

            }

            public void generateBitmap(Subscriber<? super Bitmap> subscriber) {
                // getDimensionPixelOffset truncates the dimension to an int, so width and height
                // are equal whole pixels.
                int size = getResources().getDimensionPixelOffset(R.dimen.x400);
                Bitmap qr = QrCodeUtil.createQrCode(url, size, size);
                if (qr != null) {
                    Logger.d("bitmap->" + qr.getWidth() + "," + qr.getHeight());

                }
                // A null result from QrCodeUtil is still emitted here, since the null check above
                // only guards the log line.
                subscriber.onNext(qr);
                subscriber.onCompleted();
            }
        });
    }


}
