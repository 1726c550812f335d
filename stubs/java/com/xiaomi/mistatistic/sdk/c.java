package com.xiaomi.mistatistic.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi MiStat statistics SDK (a remote service that cannot be had here): it
 * keeps the app's calls and records nothing anywhere.
 */
public class c {

    /**
     * Registers the app with its id, key and channel.
     */
    public static void a(Context context, String appId, String appKey, String channel) {
    }

    /**
     * Sets the upload policy and its interval.
     */
    public static void a(int policy, long interval) {
    }

    /**
     * A page is shown.
     */
    public static void a(Context context, String pageName) {
    }

    /**
     * The page shown last is left.
     */
    public static void a() {
    }
}
