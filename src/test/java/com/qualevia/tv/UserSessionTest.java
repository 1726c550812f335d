package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * J15: the stored login is used again, and a login the server refuses logs out.
 */
public class UserSessionTest extends AppTest {

    /**
     * An earlier login as student, stored as the login screen stores it, with the given password.
     */
    private User loggedInEarlier(String storedPassword) {
        User user = ApiClient.loginWithCredentials("student", "123456").toBlocking().first();
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "key_user_name", "student");
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "key_pass_word", storedPassword);
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "key_login_type", 0);
        user.nick_name = "stored";
        UserSession.getInstance().login(user);
        return user;
    }

    @Test
    public void storedLoginIsRestoredAndRenewed() throws Exception {
        loggedInEarlier("123456");
        UserSession.getInstance().setUser(null, false);

        UserSession.getInstance().restoreSession();
        assertEquals("stored", UserSession.getInstance().getCurrentUser().nick_name);

        UserSession.getInstance().setUser(null, false);
        UserSession.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        assertEquals("stored", UserSession.getInstance().getCurrentUser().nick_name);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"stored".equals(UserSession.getInstance().getCurrentUser().nick_name);
            }
        });
        User renewed = UserSession.getInstance().getCurrentUser();
        assertEquals(10001, renewed.user_id);
        assertNotNull(renewed.nick_name);
    }

    @Test
    public void refusedStoredLoginLogsOut() throws Exception {
        loggedInEarlier("changed-since");
        UserSession.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UserSession.getInstance().isLoggedIn();
            }
        });
        assertFalse(PreferencesUtil.getBoolean3(RuntimeEnvironment.getApplication(), "user_info", "key_login", true));
        assertTrue(UserSession.getInstance().isGuest());
    }
}
