package com.xiaomi.mitv.osspay.sdk.d;

/**
 * Stand-in for the Xiaomi TV billing SDK's payment callback (a billing service that cannot be had
 * here), under the names its caller uses: success with the paid order, or an error code and message.
 */
public interface a {
    void a(com.xiaomi.mitv.osspay.sdk.c.a result);

    void a(int code, String message);
}
