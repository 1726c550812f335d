package com.orhanobut.logger;

public enum LogLevel {
    /**
     * Prints every log line
     */
    FULL,

    /**
     * Prints nothing
     */
    NONE
}
