package com.orhanobut.logger;

import android.util.Log;

/**
 * The printer behind {@link Logger}: writes through android.util.Log under the tag given to init.
 */
final class d implements e {
    private String tag = "PRETTYLOGGER";
    private final f settings = new f();

    @Override
    public f a(String tag) {
        if (tag != null) {
            this.tag = tag;
        }
        return settings;
    }

    @Override
    public void a(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void a(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void b(String json) {
        log(Log.DEBUG, null, json);
    }

    @Override
    public void c(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    private void log(int priority, Throwable throwable, String message, Object... args) {
        if (settings.a() == LogLevel.NONE) {
            return;
        }
        String text = message == null ? "" : args == null || args.length == 0 ? message : String.format(message, args);
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text);
    }
}
