package com.qualevia.tv.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;

/**
 * Gives every test a fresh API server stand-in on a free 127.0.0.1 port and points the app at it
 * through ApiConfig's setting (the qualevia.api.url system property), before the test's
 * Application starts (surefire's "listener" property). AppTestRunner keeps this package out of
 * Robolectric's sandbox, so tests reach the same server object.
 */
public class ServerHost extends RunListener {
    private static ApiServer server;

    public static ApiServer server() {
        return server;
    }

    @Override
    public void testStarted(Description description) throws IOException {
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start(0);
        System.setProperty("qualevia.api.url", server.baseUrl());
    }
}
