/*
 * Formats a Date with a SimpleDateFormat pattern, wraps epoch milliseconds in a Date, and turns a
 * millisecond duration into a zero-padded hours:minutes:seconds string.
 */
package com.qualevia.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String format(Date date, String format) {
        String r = null;
        try {
            // A new formatter is built on each call. An invalid pattern or a null date throws
            // inside the try, is logged, and makes the method return null.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            r = sdf.format(date);
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getMessage(), new Object[0]);
        }
        return r;
    }

    public static Date toDate(Long timestamp) {
        // Unboxing a null timestamp throws NullPointerException.
        return new Date(timestamp);
    }

    public static String formatDuration(int duration) {
        // Milliseconds are truncated to whole seconds first: 3725999 ms gives 1 h, 2 min, 5 s,
        // shown as 01:02:05. Hours have no cap, so 100 hours prints as 100.
        int hours = duration / 1000 / 3600;
        int minutes = (duration / 1000 - hours * 3600) / 60;
        int seconds = duration / 1000 - (hours * 3600) - minutes * 60;
        StringBuilder sb = new StringBuilder();

        if (hours < 10) {
            sb.append("0").append(hours).append(":");
        } else {
            sb.append(hours).append(":");
        }

        if (minutes < 10) {
            sb.append("0").append(minutes).append(":");
        } else {
            sb.append(minutes).append(":");
        }

        if (seconds < 10) {
            sb.append("0").append(seconds);
        } else {
            sb.append(seconds);
        }
        return sb.toString();
    }
}
