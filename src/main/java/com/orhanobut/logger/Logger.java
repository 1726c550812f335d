package com.orhanobut.logger;

public final class Logger {
    private static final String DEFAULT_TAG = "PRETTYLOGGER";

    private static e a = new d();

    private Logger() {

    }

    public static f init(String tag) {
        a = new d();
        return a.a(tag);
    }

    public static void a(String message, Object... args) {
        a.a(message, args);
    }

    public static void b(String message, Object... args) {
        a.a(null, message, args);
    }

    public static void c(String message, Object... args) {
        a.d(message, args);
    }

    public static void d(String message, Object... args) {
        a.c(message, args);
    }

    public static void b(String json) {
        a.b(json);
    }
}
