/*
 * Robolectric tests of the signed request path against a local PlatformServer. Calls go through
 * the member API, and each result is either an ApiResponse or an EventError carrying the server's
 * message. The tests cover a token refresh with retry, a refresh that is refused, a wrong signing
 * secret, a wrong password and logout clearing the stored session.
 */
package com.obmevio.android.api.services;

import android.app.Activity;

import com.obmevio.android.PlatformTestSupport;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.model.UserSession;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

import static com.obmevio.android.PlatformTestSupport.GAME_CODE;
import static com.obmevio.android.PlatformTestSupport.call;
import static com.obmevio.android.PlatformTestSupport.logIn;
import static com.obmevio.android.PlatformTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** W18: every request is signed, an expired token is refreshed, logout clears the session. */
@RunWith(RobolectricTestRunner.class)
public class SignatureInterceptorTest {
    private PlatformServer server;
    private PlatformApi api;

    @Before
    public void setUp() throws Exception {
        server = start();
        // Fetched once per test. The wrong-secret test still uses this instance after
        // re-initialising, and the refusal it gets shows that requests are signed with the secret
        // of the current init.
        api = ApiClient.getInstance().getMemberApi();
    }

    @Test
    public void signedRequestRefreshesExpiredTokenAndRetries() throws Exception {
        logIn("coremember01");
        UserSession session = WGSDK.get().getUserContext();
        String oldToken = session.getAccessToken();
        // The server now refuses the tokens the session holds, so the next call has to refresh
        // them first.
        server.expireAccessTokens();

        Object result = call(api.getServerList(""));

        // The value's text is the failure message, so an unexpected EventError shows its content.
        assertTrue(String.valueOf(result), result instanceof ApiResponse);
        assertEquals("Group 1", ((ApiResponse) result).getData().getGroups().get("1"));
        // The retry ran with a new access token that was saved into the session.
        assertNotEquals(oldToken, session.getAccessToken());
    }

    @Test
    public void tokenRefusedAgainAfterRefreshFailsTheCall() throws Exception {
        // This server refuses access tokens even after a refresh, so the call ends with the expiry
        // message instead of data.
        PlatformServer expiring = PlatformTestSupport.startExpiring();
        try {
            logIn("coremember05");

            Object result = call(ApiClient.getInstance().getMemberApi().getServerList(""));

            assertEquals("access token expired", ((EventError) result).getMessage());
        } finally {
            expiring.stop();
            // Restarted in finally so later tests get the normal server whatever happens here.
            start();
        }
    }

    @Test
    public void requestSignedWithAnotherSecretIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Same game code with a wrong secret, so the server's signature check fails.
        WGSDK.init(activity, GAME_CODE, "not-the-secret");

        Object result = call(api.register("coremember02", StringUtils.md5("secret99")));

        assertEquals("signature invalid", ((EventError) result).getMessage());
    }

    @Test
    public void wrongPasswordGivesServerMessage() throws Exception {
        logIn("coremember03");

        // Right account, MD5 of a different password.
        Object result = call(api.login("coremember03", StringUtils.md5("other99"), "model", ""));

        assertEquals("wrong account or password", ((EventError) result).getMessage());
    }

    @Test
    public void logoutClearsSession() throws Exception {
        logIn("coremember04");
        WGSDK.get().getUserContext().saveZoneAndPhone("886", "912345678");

        WGSDK.get().logout();

        UserSession session = WGSDK.get().getUserContext();
        assertFalse(session.isLoggedIn());
        assertFalse(session.hasAccessToken());
        // Joining the two gives empty text only when both are empty strings; a null would print as
        // "null".
        assertEquals("", session.getZone() + session.getPhone());
        // A new UserSession reads the stored account back as empty, so logout cleared the saved
        // data and not only the in-memory session.
        assertEquals("", new UserSession(Robolectric.buildActivity(Activity.class).get().getApplicationContext()).getAccount());
    }
}
