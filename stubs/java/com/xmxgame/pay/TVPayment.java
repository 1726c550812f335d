package com.xmxgame.pay;

import android.content.Context;

/**
 * Stand-in for the xmxgame TV billing SDK (a billing service that cannot be had here). It never
 * charges: every payment it is asked for is answered as cancelled.
 */
public class TVPayment {
    public static final int STATUS_CANCELLED = -1;

    public interface Callback {
        void onStatusChanged(int status, PayInfo info);
    }

    public static void init(Context context) {
    }

    public static void create(PayInfo info, Callback callback) {
        callback.onStatusChanged(STATUS_CANCELLED, info);
    }
}
