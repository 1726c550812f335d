package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (a remote service that cannot be had here): it keeps the
 * app's calls and records nothing anywhere.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_ANALYTICS_OEM
    }

    /**
     * Starts analytics for the app.
     */
    public static void a(Context context, EScenarioType type) {
    }

    /**
     * A screen is paused.
     */
    public static void a(Context context) {
    }

    /**
     * A screen is resumed.
     */
    public static void b(Context context) {
    }
}
