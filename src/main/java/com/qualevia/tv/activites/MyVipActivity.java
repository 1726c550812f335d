/*
 * Shows the signed-in user's name and avatar with a grid of VIP products, and drives the purchase
 * of one. Picking a product pays at once with the user's stored grade, or first opens a grade
 * picker. startPayment then creates a server order and hands it to the payment SDK that matches
 * the app channel, or for other channels opens PayActivity. Each SDK success posts
 * PositionHolder(0) on RxBus, and a subscription set up in initViews answers that by calling
 * finish(). The activation screen's result reloads the user and posts BooleanHolder, which
 * refreshes the cached user field. A global focus listener moves the MainUpView frame and switches
 * between the tags and the grade picker.
 */
package com.qualevia.tv.activites;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.PositionHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.Grade;
import com.qualevia.tv.models.Order;
import com.qualevia.tv.models.User;
import com.qualevia.tv.models.VipProduct;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ApiException;
import com.qualevia.tv.net.ApiSubscriber;
import com.qualevia.tv.views.adapters.VipAdapter;
import com.qualevia.tv.views.adapters.VipGradeAdapter;
import com.qualevia.tv.views.widgets.MainUpView;
import com.qualevia.tv.views.widgets.ReflectCornerView;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;
import com.mivibex.extendedrecyclerview.ExtendedRecyclerView;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;
import com.orhanobut.logger.Logger;
import com.norvitia.listener.VCPayResultListener;
import com.norvitia.pay.VCCommonSdkInterface;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class MyVipActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {

    @Bind(R.id.user_head)
    RoundedImageView userHead;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.extendedlist_vip)
    ExtendedRecyclerView extendedlistVip;
    @Bind(R.id.vip_tags)
    LinearLayout vipTags;
    MainUpView mainUpView;
    HorizontalGridView vipGrid;
    HorizontalGridView gradeGrid;

    @Bind(R.id.extendedlist_grade)
    ExtendedRecyclerView extendedlistGrade;
    @Bind(R.id.select_grade)
    LinearLayout selectGrade;
    @Bind(R.id.vip_tip)
    LinearLayout vipTip;

    VipAdapter vipAdapter;
    VipGradeAdapter gradeAdapter;
    /**
     * Set on each product click before startPayment runs; startPayment reads its vip_id,
     * month_num, price and product_name, so payment cannot start before a product has been
     * clicked.
     */
    VipProduct selectedProduct;
    /**
     * Read from UserSession in initViews and replaced whenever a BooleanHolder arrives; the click
     * handler and startPayment read is_vip, grade_id, user_id and phone_num from it.
     */
    private User user;
    /**
     * Null until one of the getGrades requests succeeds; whichever request finishes last decides
     * the stored list.
     */
    List<Grade> grades;

    @Override
    public void initViews() {
        user = UserSession.getInstance().getCurrentUser();
        // The displayed name falls back from nick_name to full_name and then to the freshman
        // string; TextUtils.isEmpty treats null and empty text alike.
        if (!TextUtils.isEmpty(user.nick_name)) {
            userName.setText(user.nick_name);
        } else if (!TextUtils.isEmpty(user.full_name)) {
            userName.setText(user.full_name);
        } else userName.setText(getString(R.string.freshman));
        Glide.with(this).load(user.head_img).placeholder(R.mipmap.ic_user_head_default).animate(R.anim.fade_in)
                .into(userHead);
        // The grade picker starts hidden and is shown only after a product click by a user who has
        // no usable grade.
        selectGrade.setVisibility(View.GONE);
        mainUpView = new MainUpView(this);
        mainUpView.setShadowDrawable(null);
        mainUpView.setUpRectResource(R.drawable.fly_border);
        // The same 7 px padding is applied on all four sides of the focused view.
        mainUpView.setDrawUpRectPadding(new Rect(7, 7, 7, 7));

        vipGrid = (HorizontalGridView) extendedlistVip.getRecyclerView();
        vipGrid.setHorizontalMargin(getResources().getDimensionPixelOffset(R.dimen.x60));
        vipGrid.setClipChildren(false);

        gradeGrid = (HorizontalGridView) extendedlistGrade.getRecyclerView();
        // Both grids use a single row.
        vipGrid.setNumRows(1);
        gradeGrid.setClipChildren(false);
        gradeGrid.setNumRows(1);
        gradeGrid.setHorizontalMargin(getResources().getDimensionPixelOffset(R.dimen.x66));


        // Both grids are attached to one frame, so the same border follows focus from the product
        // row into the grade row and back.
        mainUpView.attachRecyclerView(vipGrid);
        mainUpView.attachRecyclerView(gradeGrid);
        extendedlistVip.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        // INVISIBLE keeps the tip's space in the layout, so the views around it do not shift.
        if (AppUtil.isUnicom(this)) vipTip.setVisibility(View.INVISIBLE);
        // An API error from the product request is shown, and the grid stays empty.
        ApiClient.getVipProducts(user.user_id, AppUtil.getChannel(this)).compose(bindLifecycle()).subscribe(new ApiSubscriber<List<VipProduct>>() {

            @Override
            protected void onApiError(ApiException e) {
                // Only API errors are shown as a toast; the product grid is left without an
                // adapter.
                showToast(e.getMessage());
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(List<VipProduct> vipProducts) {
                showProducts(vipProducts);
            }

            public void showProducts(List<VipProduct> vipProducts) {
                // Each product becomes a type 9 item, and a type 10 activation tile is added only
                // when AppUtil.isUnicom is false. Example: three products give four items, or
                // three when that check is true.
                List<ViewItem> items = new ArrayList<>();
                for (VipProduct product : vipProducts) {
                    items.add(new ViewItem(9, product));

                }
                if (!AppUtil.isUnicom(MyVipActivity.this))
                    items.add(new ViewItem(10, null));
                vipAdapter = new VipAdapter(items);
                vipAdapter.setProductClickListener(new VipAdapter.OnProductClickListener() {
                    @Override
                    public void onProductClick(CommonAdapter.CommonViewHolder holder, ViewItem item) {
                        // Any item that is not type 9, which here can only be the type 10 tile,
                        // opens activation instead of payment.
                        if (item.itemType == 9) {
                            selectedProduct = (VipProduct) item.model;
                            // A VIP user with grade_id above 0 skips the picker and pays with that
                            // grade; grade_id 0 or is_vip other than 1 opens the picker.
                            if (user.is_vip == 1 && user.grade_id > 0) {
                                startPayment(user.grade_id);
                                return;
                            } else {
                                // Swapping the tags for the picker makes the grade row the next
                                // place focus can go.
                                vipTags.setVisibility(View.GONE);
                                selectGrade.setVisibility(View.VISIBLE);
                                // grades holds whatever getGrades has stored by the time of the
                                // click. Until that request returns, or after it failed, it is
                                // still null: the grades are then requested again into the picker.
                                gradeAdapter = new VipGradeAdapter(grades);
                                if (grades == null) {
                                    ApiClient.getGrades().compose(bindLifecycle()).subscribe(new Action1<List<Grade>>() {
                                        @Override
                                        public void call(List<Grade> grades) {
                                            // Stored on the activity so that later clicks reuse
                                            // the list and skip this request.
                                            MyVipActivity.this.grades = grades;
                                            gradeAdapter.setItems(grades);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable e) {
                                            // A failure is only logged, and the picker stays
                                            // empty.
                                            Logger.json(e.getMessage());
                                        }
                                    });
                                }
                                gradeAdapter.setGradeClickListener(new VipGradeAdapter.OnGradeClickListener() {

                                    @Override
                                    public void onGradeClick(CommonAdapter.CommonViewHolder holder, Grade grade) {
                                        // selectedProduct was already set by the product click, so
                                        // only the grade id has to be passed on.
                                        startPayment(grade.id);
                                    }
                                });
                                extendedlistGrade.setAdapter(gradeAdapter);
                            }
                        } else {
                            Intent intent = new Intent(MyVipActivity.this, ActivateVipActivity.class);
                            // Request code 100 is the value onActivityResult checks to reload the
                            // user.
                            startActivityForResult(intent, 100);
                            return;
                        }
                    }
                });
                extendedlistVip.setAdapter(vipAdapter);
            }
        });

        // Fetches grades at startup so the picker usually has items by the first click; errors are
        // only logged and leave grades null.
        ApiClient.getGrades().compose(bindLifecycle()).subscribe(new Subscriber<List<Grade>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.json(e.getMessage());
            }

            @Override
            public void onNext(List<Grade> grades) {
                storeGrades(grades);
            }

            public void storeGrades(List<Grade> grades) {
                MyVipActivity.this.grades = grades;
            }
        });

        // 用户信息更新后刷新本地用户
        RxBus.getInstance().toObservable(BooleanHolder.class).compose(bindToLifecycle())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        refreshUser((BooleanHolder) o);
                    }

                    // The holder's value is ignored: any BooleanHolder reloads the cached user, so
                    // a VIP status or grade changed elsewhere applies from the next product click.
                    public void refreshUser(BooleanHolder holder) {
                        user = UserSession.getInstance().getCurrentUser();
                    }
                });

        // 支付成功后关闭页面
        RxBus.getInstance().toObservable(PositionHolder.class).compose(bindToLifecycle())
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return isSuccess((PositionHolder) o);
                    }

                    // Only position 0 passes, which is the value every payment path in this class
                    // posts on success; other positions are dropped.
                    public Boolean isSuccess(PositionHolder holder) {
                        return holder.position == 0;
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        finishOnSuccess((PositionHolder) o);
                    }

                    public void finishOnSuccess(PositionHolder holder) {
                        finish();
                    }
                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_vip;
    }

    /**
     * Branches on the channel string. Each of the three named channels first creates a server
     * order from the selected product and gradeId, with a progress indicator running while the
     * request is in flight, and then calls its own payment SDK. Any other channel passes the
     * product and grade id to PayActivity instead.
     */
    private void startPayment(int gradeId) {
        String channel = AppUtil.getChannel(this);
        if (TextUtils.equals(channel, "xiaomi")) {
            ApiClient.createOrder(user.user_id, selectedProduct.vip_id, selectedProduct.month_num,
                    selectedProduct.price, gradeId)
                    .compose(bindLifecycle()).subscribe(new ApiSubscriber<Order>() {

                @Override
                protected void onApiError(ApiException e) {
                    // Dismisses the progress shown in onStart; no message is shown for the error.
                    dismissProgress();
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(Order order) {
                    onOrderCreated(order);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Shown before the order request is sent, and dismissed either in
                    // onOrderCreated or in onApiError.
                    showProgress();
                }

                public void onOrderCreated(Order order) {
                    dismissProgress();
                    // The amount argument is order.price times 100, rounded to a long: a price of
                    // 12.5 gives 1250. The server order id and a title built from product_name go
                    // with it.
                    com.xiaomi.mitv.osspay.sdk.d.b.a(MyVipActivity.this).a(Long.valueOf("0"), order.orderId, "星光书院" + selectedProduct.product_name +
                            "会员", Math.round(order.price * 100.0), "星光书院" + selectedProduct.product_name + "会员", "extraData", new com.xiaomi.mitv.osspay.sdk.d.a() {

                        // This override posts PositionHolder(0) and then finishes directly; the
                        // int and String overload below only logs.
                        @Override
                        public void a(com.xiaomi.mitv.osspay.sdk.c.a result) {
                            Logger.d("onSuccess");
                            RxBus.getInstance().post(new PositionHolder(0));
                            finish();
                        }

                        @Override
                        public void a(int code, String message) {
                            Logger.d("onError");
                        }
                    });
                }
            });
        } else if (TextUtils.equals(channel, "shafa")) {
            ApiClient.createOrder(user.user_id, selectedProduct.vip_id, selectedProduct.month_num,
                    selectedProduct.price, gradeId)
                    .compose(bindLifecycle()).subscribe(new ApiSubscriber<Order>() {

                @Override
                protected void onApiError(ApiException e) {
                    dismissProgress();
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(Order order) {
                    onOrderCreated(order);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                public void onOrderCreated(Order order) {
                    // Unlike the other two SDK paths, this one passes order.price without scaling
                    // it.
                    dismissProgress();
                    //构建支付信息，调用支付接口
                    PayInfo info = new PayInfo();
                    info.setName("星光书院" + selectedProduct.product_name + "会员"); //商品名称
                    info.setQuantity(1);//数量
                    JSONObject jsonObject = new JSONObject();
                    // If put throws, the exception is only printed, and the payment proceeds with
                    // an empty custom-data object.
                    try {
                        jsonObject.put("order_id", order.orderId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    info.setCustomData(jsonObject);//自定义数据
                    info.setPrice(order.price);

                    info.setExtras("收款信息：沙发管家", "QQ群：123456789", "电话：021-12345678");

                    TVPayment.create(info, new TVPayment.Callback() {//订单状态变化会在onStatusChanged回调
                        @Override
                        public void onStatusChanged(int status, final PayInfo info) {//支付状态的变化
                            // Only status 11 posts success, and the RxBus filter then closes the
                            // activity; statuses 2, -1 and 12 show a toast, and unlisted statuses
                            // are ignored.
                            switch (status) {
                                case 1://订单创建成功
                                    Logger.d("订单创建成功 " + info.getCallbackOrderID());
                                    break;
                                case 2://订单创建失败
                                    Logger.d("订单创建失败");
                                    Toast.makeText(MyVipActivity.this, "订单信息请求出错", Toast.LENGTH_SHORT).show();
                                    break;
                                case -1://订单取消
                                    Logger.d("订单取消: 订单号 " + info.getCallbackOrderID());
                                    Toast.makeText(MyVipActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                                    break;
                                case 11://支付成功
                                    Logger.d("支付成功 订单号" + info.getCallbackOrderID());
                                    RxBus.getInstance().post(new PositionHolder(0));
                                    break;
                                case 12://支付失败
                                    Logger.d("支付失败 订单号 " + info.getCallbackOrderID());
                                    Toast.makeText(MyVipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
            });
        } else if (TextUtils.equals("unicom", channel)) {
            // Without a phone number the user is sent to BindPhoneActivity, and no order is
            // created on this pass.
            if (TextUtils.isEmpty(user.phone_num)) {
                startActivity(new Intent(this, BindPhoneActivity.class));
            } else {
                ApiClient.createOrder(user.user_id, selectedProduct.vip_id, selectedProduct.month_num,
                        selectedProduct.price, gradeId)
                        .compose(bindLifecycle()).subscribe(new ApiSubscriber<Order>() {

                    @Override
                    protected void onApiError(ApiException e) {
                        dismissProgress();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Order order) {
                        onOrderCreated(order);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress();
                    }

                    public void onOrderCreated(Order order) {
                        dismissProgress();
                        //构建支付信息，调用支付接口
                        HashMap<String, Object> values = new HashMap<>();
                        values.put("propName", "星光书院" + selectedProduct.product_name + "会员");//支付商品名称    用;String类型方式传递
                        // The price comes from selectedProduct, not from the order: a price of 9.9
                        // becomes 990 after rounding, and is then cast to int.
                        values.put("propPrice", (int) Math.round(selectedProduct.price * 100.0));//商品价格 分为单位，正整数 两元传 “200”  用;int类型方式传递
                        // Appending an empty string turns orderId into a String, whatever its
                        // declared type.
                        values.put("exData", order.orderId + "");//商户交易流水 用;String类型方式传递
                        VCCommonSdkInterface.pay(MyVipActivity.this, values, new VCPayResultListener() {
                            @Override
                            public void onSuccess(String s) {
                                Logger.d("unicom pay success " + s);
                                // Posting success here leads the PositionHolder filter
                                // subscription to finish the activity.
                                RxBus.getInstance().post(new PositionHolder(0));
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                Toast.makeText(MyVipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCanceled(String s) {
                                Toast.makeText(MyVipActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // This is logged as soon as pay returns, before any result callback has
                        // run.
                        Logger.d("unicom buy vip");
                    }
                });
            }
        } else {
            // The extras keys VIPPRODUCT_INFO and grade_info are what PayActivity has to read.
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("VIPPRODUCT_INFO", selectedProduct);
            intent.putExtra("grade_info", gradeId);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is reloaded for any result code; errors from the request are ignored.
        if (requestCode == 100) {
            ApiClient.getUserInfo(UserSession.getInstance().getCurrentUser().user_id).compose(bindLifecycle())
                    .subscribe(new Subscriber<User>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(User user) {
                            onUserUpdated(user);
                        }

                        public void onUserUpdated(User user) {
                            Logger.d("会员状态-->" + user.is_vip);
                            // The fresh user is stored in the session first, so that the
                            // BooleanHolder subscriber reads the updated copy.
                            UserSession.getInstance().login(user);
                            RxBus.getInstance().post(new BooleanHolder(true));
                        }
                    });
        }
    }


    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != null) {
            // The new focus is marked selected and the old one unselected; the second branch below
            // selects the old one again.
            newFocus.setSelected(true);
            if (oldFocus != null)
                oldFocus.setSelected(false);

            // Case one: moving between ReflectCornerViews, or into one with no previous focus,
            // animates the frame from the old view to the new one.
            if (newFocus instanceof ReflectCornerView && (oldFocus == null || oldFocus instanceof ReflectCornerView)) {
                mainUpView.setFocusView(newFocus, oldFocus, 1.1f);
            } else if (oldFocus instanceof ReflectCornerView && !(newFocus instanceof ReflectCornerView)) {
                // Case two: focus leaves the cards, and the card it left stays selected as a
                // marker.
                mainUpView.setFocusView(newFocus, 1.1f);
                oldFocus.setSelected(true);
            } else if (newFocus instanceof ReflectCornerView && !(oldFocus instanceof ReflectCornerView)) {
                // Case three: coming back to a card from a non-card view restores the tags and
                // hides the grade picker.
                mainUpView.setFocusView(newFocus, oldFocus, 1.1f);
                vipTags.setVisibility(View.VISIBLE);
                selectGrade.setVisibility(View.GONE);
            } else if (!(newFocus instanceof ReflectCornerView) || oldFocus instanceof ReflectCornerView) {
                mainUpView.setFocusView(newFocus, oldFocus, 1.1f);
            }
        }
    }
}
