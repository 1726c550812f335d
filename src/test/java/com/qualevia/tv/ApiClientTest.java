/*
 * Checks two API client rules against the test server: the headers that each signed request
 * carries, and how a refusal or an unreachable server reaches the caller as an ApiException with a
 * display message.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ApiException;
import com.qualevia.tv.net.ApiSubscriber;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The API client's rules, through ApiClient against the server stand-in.
 */
public class ApiClientTest extends AppTest {

    @Test
    public void signsEachRequestAndDropsTheDigest() {
        // Moves Robolectric's uptime clock so that it reads exactly 1000000 ms. The _t header
        // below shows that the request timestamp comes from this clock, which keeps the signature
        // fixed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000000 - SystemClock.uptimeMillis()));
        User user = ApiClient.loginWithCredentials("student", "123456").toBlocking().first();
        assertEquals(10001, user.user_id);

        Map<String, String> headers = server().lastHeaders();
        assertEquals("com.qualevia.tv", headers.get("app_id"));
        assertEquals("androidTV", headers.get("app_type"));
        // The digest feeds the signature but must not be sent as a header.
        assertFalse(headers.containsKey("digest"));
        assertEquals("1000000", headers.get("_t"));
        // login signs with the user name as its digest: the upper-case MD5 of
        // "com.qualevia.tvandroidTV1000000studentSIGN_SALT_PLACEHOLDER"
        assertEquals("437ADDCA908C834E675A25D8CBB70425", headers.get("key"));
    }

    @Test
    public void serverRefusalAndNetworkErrorReachTheCallerAsMessages() {
        final List<String> messages = new ArrayList<>();
        // Only errors are expected; a user arriving fails the test.
        ApiSubscriber<User> subscriber = new ApiSubscriber<User>() {
            @Override
            protected void onApiError(ApiException apiException) {
                messages.add(apiException.getDisplayMessage());
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(User user) {
                fail("logged in with a wrong password");
            }
        };
        ApiClient.loginWithCredentials("student", "wrong-pass").subscribe(subscriber);
        // This is checked right after subscribe, so the error must be delivered before subscribe
        // returns.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("密码"));

        // With the server stopped, the request fails at the network level. toBlocking rethrows the
        // failure wrapped in a RuntimeException whose cause carries the display message.
        server().stop();
        try {
            ApiClient.loginWithCredentials("student", "123456").toBlocking().first();
            fail("no server, yet a user");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ApiException);
            assertEquals("网络不给力", ((ApiException) e.getCause()).getDisplayMessage());
        }
    }
}
