package com.xiaomi.mitv.osspay.sdk.c;

/**
 * Stand-in for the Xiaomi TV billing SDK's paid-order result (a billing service that cannot be had
 * here). The stand-in never pays, so it never hands one out.
 */
public class a {
}
