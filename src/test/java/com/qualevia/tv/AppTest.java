package com.qualevia.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvitia.app.VCGameSplashActivity;
import com.qualevia.tv.activites.MainActivity;

import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.server.ApiServer;
import com.qualevia.tv.server.ServerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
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

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Starts a screen as the app does; it is destroyed after the test.
     */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * The launcher activity, then the home screen it opens.
     */
    protected MainActivity launch() {
        Activity splash = start(VCGameSplashActivity.class, null);
        return start(MainActivity.class, Shadows.shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Their subscriptions to the app-wide RxBus end with them, as they do in the app.
     */
    @After
    public void destroyStarted() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * student logs in, as the login screen leaves the session.
     */
    protected static void logIn() {
        UserSession.getInstance().login(ApiClient.loginWithCredentials("student", "123456").toBlocking().first());
    }

    /**
     * An earlier login as student, stored as the login screen stores it, with the given password.
     */
    protected static User storeLogin(String password) {
        User user = ApiClient.loginWithCredentials("student", "123456").toBlocking().first();
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "key_user_name", "student");
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "key_pass_word", password);
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "key_login_type", 0);
        UserSession.getInstance().login(user);
        return user;
    }

    /**
     * A remote's key as the window delivers it to root (a screen's or a dialog's decor view): a
     * D-pad key that no view handles moves focus that way. Returns the view then focused.
     */
    static View press(View root, int code) {
        View focus = root.findFocus();
        boolean handled = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View next = handled || focus == null || direction == 0 ? null : focus.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
        return root.findFocus();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The CHANNEL meta-data the app reads, as another channel's build sets it.
     */
    protected static void setChannel(String channel) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.qualevia.tv").applicationInfo.metaData.putString("CHANNEL", channel);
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
