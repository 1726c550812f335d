package com.xiaomi.mitv.osspay.sdk.d;

import android.content.Context;

/**
 * Stand-in for the Xiaomi TV billing SDK's payment entry (a billing service that cannot be had
 * here), under the names its caller uses. It never charges: every order it is handed is answered
 * through {@link a#a(int, String)} as cancelled.
 */
public class b {
    public static final int CANCELLED = -1;

    public static b a(Context context) {
        return new b();
    }

    /**
     * Pays an order of the app's backend: app id, order id, product name, amount in cents,
     * description, extra data and the result callback.
     */
    public void a(Long appId, String orderId, String productName, long price, String description, String extraData, a callback) {
        callback.a(CANCELLED, "支付取消");
    }
}
