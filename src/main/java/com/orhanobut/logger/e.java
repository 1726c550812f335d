package com.orhanobut.logger;

public interface e {
    f a(String tag);

    void a(String message, Object... args);

    void a(Throwable throwable, String message, Object... args);

    void b(String json);

    void c(String message, Object... args);

    void d(String message, Object... args);
}
