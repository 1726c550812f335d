package com.xmxgame.pay;

import android.content.Context;

/**
 * Stand-in for the xmxgame TV billing SDK (a billing service that cannot be had here).
 */
public class TVPayment {

    public static void init(Context context) {
    }
}
