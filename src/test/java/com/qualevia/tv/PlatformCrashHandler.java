package com.qualevia.tv;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Android always has a default uncaught-exception handler (the platform's), which CrashHandler
 * hands on to after writing its log; the JVM under Robolectric has none, so this installs one that
 * does nothing before any test runs (surefire's "listener" property).
 */
public class PlatformCrashHandler extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
            }
        });
    }
}
