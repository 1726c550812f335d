package com.qualevia.tv;

import android.os.Looper;

import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.server.ApiServer;
import com.qualevia.tv.server.ServerHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * Base of the tests that reach the API server stand-in: ServerHost starts a fresh one for each
 * test and the app's Application is pointed at it.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void startLoggedOut() {
        // UserSession is a process-wide singleton that outlives one test's Application
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().logout();
        }
    }

    protected static ApiServer server() {
        return ServerHost.server();
    }

    /**
     * Runs the main looper, where requests made on background threads deliver their results,
     * until the condition holds; fails after ten seconds.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
