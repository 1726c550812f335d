/*
 * Sets the API base URL once at startup and initializes logging. The URL comes from the
 * qualevia.api.url system property or a default, gains an iptv/ segment when an AppUtil check on
 * the application instance passes, and is handed to ApiClient.
 */
package com.qualevia.tv.utils;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.QualeviaApplication;
import com.qualevia.tv.net.ApiClient;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

public class ApiConfig {
    private static final String APPTAG = "LearningTv";
    public static String baseUrl = "";

    public static void configure(boolean isDebug) {
        if (isDebug) {
            baseUrl = System.getProperty("qualevia.api.url", "http://www.edu-portal.example/api/");
            Logger.init(APPTAG);
        } else {
            baseUrl = System.getProperty("qualevia.api.url", "http://www.edu-portal.example/api/");
            // When isDebug is false, logging is turned off with LogLevel.NONE.
            Logger.init(APPTAG).logLevel(LogLevel.NONE);
        }
        if (AppUtil.isUnicom(QualeviaApplication.getInstance())) {
            baseUrl += "iptv/";
        }
        ApiClient.init(baseUrl);
    }
}
