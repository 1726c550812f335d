package com.orhanobut.logger;

/**
 * Logger settings, returned by {@link Logger#init(String)}.
 */
public final class f {
    private LogLevel logLevel = LogLevel.FULL;

    public f a(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel a() {
        return logLevel;
    }
}
