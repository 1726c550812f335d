/*
 * Tests the VIP shop, the payment screen it opens and the activation screen. Before each test,
 * RxJava hooks run IO work immediately on the calling thread and put computation work on a
 * TestScheduler, so the payment poll ticks only when the test advances the clock. openShop sets
 * the channel and logs in before starting the shop, buyFirstProduct clicks a product and then a
 * grade, and qr decodes the image a screen shows. The decoded order id lets a test mark the order
 * paid on the test server.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivibex.extendedrecyclerview.ExtendedRecyclerView;
import com.qualevia.tv.activites.ActivateVipActivity;
import com.qualevia.tv.activites.BindPhoneActivity;
import com.qualevia.tv.activites.MyVipActivity;
import com.qualevia.tv.activites.PayActivity;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.PositionHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.Order;
import com.qualevia.tv.net.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * The VIP shop opened as the home tab's VIP card opens it, its QR payment, the channel
 * payments and the VIP activation. Requests run on the calling thread and the payment check's
 * five-second timer on a test clock.
 */
public class VipTest extends AppTest {
    /**
     * Shared with the computation hook; advancing it fires any delayed or periodic Rx work
     * scheduled there.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void controlThreadsAndTime() {
        // Work subscribed on the io scheduler runs inline, so results are in place once the main
        // looper idles.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
    }

    @After
    public void resetHooks() {
        // The hooks are global, so resetting them keeps them out of other tests.
        RxJavaHooks.reset();
    }

    @Test
    public void qrPaymentPollsUntilPaidThenClosesBothScreens() throws Exception {
        MyVipActivity shop = openShop("student", "123456", "qualevia");
        // The qualevia channel lists four products; the unicom channel lists three.
        assertEquals(4, grid(shop, R.id.extendedlist_vip).getAdapter().getItemCount());
        assertEquals("月度", ((TextView) item(shop, R.id.extendedlist_vip, 0).findViewById(R.id.vip_name)).getText());
        buyFirstProduct(shop);
        // Buying opens a grade picker with twelve grades.
        assertEquals(12, grid(shop, R.id.extendedlist_grade).getAdapter().getItemCount());

        // The shop's PayActivity intent is only recorded, so the test starts the screen from it.
        PayActivity pay = start(PayActivity.class, Shadows.shadowOf(shop).getNextStartedActivity());
        idle();
        String url = qr((ImageView) pay.findViewById(R.id.zfb_erweima));
        // The Alipay tab's QR code carries a pay URL with way=zfb and the order id.
        assertTrue(url, url.startsWith(server().baseUrl() + "pay?way=zfb&orderid="));

        // One five-second tick polls while the order is still unpaid, and the pay screen stays
        // open.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle();
        assertFalse(pay.isFinishing());

        // "orderid=" is 8 characters long, so the substring takes everything after it as the order
        // id.
        assertTrue(server().markPaid(url.substring(url.indexOf("orderid=") + 8)));
        // The next tick finds the order paid, shows the success toast and finishes both the pay
        // screen and the shop.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aPaidOrderIsPostedOnceOnEitherTab() throws Exception {
        // Collects every PositionHolder posted on the bus, to count how often a paid order is
        // announced.
        final List<PositionHolder> posted = new ArrayList<>();
        Subscription bus = RxBus.getInstance().toObservable(PositionHolder.class).subscribe(new Action1<PositionHolder>() {
            @Override
            public void call(PositionHolder holder) {
                posted.add(holder);
            }
        });
        // student pays by the Alipay tab's QR code, reader by the WeChat tab's
        String[][] buyers = {{"student", "123456"}, {"reader", "abc123"}};
        int[][] tabs = {{R.id.pay_use_zfb, R.id.zfb_erweima}, {R.id.pay_use_wx, R.id.wx_erweima}};
        for (int i = 0; i < 2; i++) {
            MyVipActivity shop = openShop(buyers[i][0], buyers[i][1], "qualevia");
            buyFirstProduct(shop);
            PayActivity pay = start(PayActivity.class, Shadows.shadowOf(shop).getNextStartedActivity());
            // Focusing a tab switches which QR code the screen shows and pays with.
            pay.findViewById(tabs[i][0]).requestFocus();
            idle();
            String url = qr((ImageView) pay.findViewById(tabs[i][1]));
            assertTrue(server().markPaid(url.substring(url.indexOf("orderid=") + 8)));
            // Cleared after the order is marked paid, so only posts from the ticks below count.
            posted.clear();
            // Three ticks give the poll three chances to see the paid order, yet exactly one post
            // is expected.
            for (int tick = 0; tick < 3; tick++) {
                clock.advanceTimeBy(5, TimeUnit.SECONDS);
                idle();
            }
            assertEquals(1, posted.size());
        }
        bus.unsubscribe();
    }

    @Test
    public void gradePickerFillsWhenTheGradesArriveAfterTheClick() throws Exception {
        // requests wait until the test runs them
        final List<Runnable> requests = new ArrayList<>();
        // Replaces the io hook set before the test: each request is queued instead of run, so the
        // test decides when it completes.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.from(new Executor() {
                    @Override
                    public void execute(Runnable request) {
                        requests.add(request);
                    }
                });
            }
        });
        MyVipActivity shop = openShop("student", "123456", "qualevia");
        // the products arrive, the grades not yet
        requests.remove(0).run();
        idle();
        // The product is clicked while the grades request is still queued.
        item(shop, R.id.extendedlist_vip, 0).performClick();
        // Runs the remaining requests one at a time, idling after each, including any queued while
        // they ran.
        while (!requests.isEmpty()) {
            requests.remove(0).run();
            idle();
        }
        assertEquals(12, grid(shop, R.id.extendedlist_grade).getAdapter().getItemCount());
    }

    @Test
    public void channelPaymentsAnswerUnpaidAndUnicomAsksForAPhone() throws Exception {
        MyVipActivity shop = openShop("student", "123456", "xiaomi");
        buyFirstProduct(shop);
        // the order is made and handed to Xiaomi's billing, which answers unpaid
        assertEquals(1, server().unpaidOrders(10001).size());
        // The unpaid answer leaves the user without VIP.
        assertEquals(0, ApiClient.getUserInfo(10001).toBlocking().first().is_vip);
        // The xiaomi channel hands the order to its billing and starts no screen of its own.
        assertNull(Shadows.shadowOf(shop).getNextStartedActivity());
        assertFalse(shop.isFinishing());

        shop = openShop("student", "123456", "shafa");
        buyFirstProduct(shop);
        // On the shafa channel, buying ends in a cancelled payment and the shop stays open.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertFalse(shop.isFinishing());

        shop = openShop("student", "123456", "unicom");
        assertEquals(3, grid(shop, R.id.extendedlist_vip).getAdapter().getItemCount());
        // On unicom the VIP tip is hidden.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.vip_tip).getVisibility());
        buyFirstProduct(shop);
        AlertDialog simulation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("模拟支付", Shadows.shadowOf(simulation).getTitle());
        // The neutral button of the simulated-payment dialog cancels the payment.
        simulation.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertFalse(shop.isFinishing());

        shop = openShop("iptv20170322", "iptv-20170322", "unicom");
        buyFirstProduct(shop);
        // This account on unicom is sent to bind a phone instead of paying.
        assertEquals(BindPhoneActivity.class.getName(), Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationShowsTheQrAndReReadsTheUserOnReturn() throws Exception {
        MyVipActivity shop = openShop("student", "123456", "qualevia");
        // The product at position 3 opens activation instead of payment.
        item(shop, R.id.extendedlist_vip, 3).performClick();
        Intent intent = Shadows.shadowOf(shop).getNextStartedActivity();
        ActivateVipActivity activate = start(ActivateVipActivity.class, intent);
        idle();
        // The activation QR code carries the activate URL with the user's id, 10001.
        assertEquals(server().baseUrl() + "activate?uid=10001", qr((ImageView) activate.findViewById(R.id.activate_vip_img)));

        // the user becomes a VIP meanwhile, by a paid order
        Order order = ApiClient.createOrder(10001, 1, 1, 30.0, 7).toBlocking().first();
        server().markPaid(order.orderId);
        activate.finish();
        // Finishing the screen and handing the shop a cancelled result mimics going back, and the
        // shop is expected to re-read the user even so.
        Shadows.shadowOf(shop).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        // The re-read user shows the VIP the paid order gave.
        assertEquals(1, UserSession.getInstance().getCurrentUser().is_vip);
    }

    private MyVipActivity openShop(String userName, String password, String channel) {
        setChannel(channel);
        // The login blocks until the server answers, so the session is set before the shop starts.
        UserSession.getInstance().login(ApiClient.loginWithCredentials(userName, password).toBlocking().first());
        MyVipActivity shop = start(MyVipActivity.class, null);
        // Lets the shop's first requests and their callbacks run before the caller looks at its
        // lists.
        idle();
        return shop;
    }

    /** Clicks the first product, then the first grade of the picker it shows. */
    private static void buyFirstProduct(MyVipActivity shop) {
        item(shop, R.id.extendedlist_vip, 0).performClick();
        idle();
        // The product click must show the grade picker before a grade can be clicked.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.select_grade).getVisibility());
        item(shop, R.id.extendedlist_grade, 0).performClick();
        idle();
    }

    private static RecyclerView grid(Activity activity, int id) {
        // The id names an ExtendedRecyclerView, whose inner RecyclerView holds the adapter and
        // layout manager.
        return ((ExtendedRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    private static View item(Activity activity, int id, int position) {
        // The layout manager only has views for rows that are laid out, so the row is scrolled to
        // and laid out first; otherwise findViewByPosition returns null.
        grid(activity, id).scrollToPosition(position);
        idle();
        return grid(activity, id).getLayoutManager().findViewByPosition(position);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String qr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into the
        // array the luminance source reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader that the image holds only the code, unrotated, and the
        // decoded text is the URL or address the screen encoded.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
