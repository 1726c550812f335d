/*
 * Checks the two ways a stored login comes back: restoreSession rebuilds the user from storage
 * alone, while autoLogin first restores the same stored user and then replaces it with the
 * server's copy.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The stored login is used again (PersonalCenterTest: a login the server refuses logs out).
 */
public class UserSessionTest extends AppTest {

    @Test
    public void storedLoginIsRestoredAndRenewed() throws Exception {
        // an earlier login, stored under the nick name "stored"
        User user = storeLogin("123456");
        // The nick name changes only locally, and login saves it, so a user who reads "stored" can
        // only have come from storage.
        user.nick_name = "stored";
        UserSession.getInstance().login(user);
        // Clearing the in-memory user forces the next calls to read storage.
        UserSession.getInstance().setUser(null, false);

        UserSession.getInstance().restoreSession();
        assertEquals("stored", UserSession.getInstance().getCurrentUser().nick_name);

        UserSession.getInstance().setUser(null, false);
        UserSession.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        assertEquals("stored", UserSession.getInstance().getCurrentUser().nick_name);
        // The server's user lacks the local nick name, so waiting until the name differs shows
        // that the renewal arrived.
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
}
