/*
 * Robolectric tests that send game-state events and the login-continue event for a logged-in
 * player to a local PlatformServer, then read back the task values it recorded. The shared
 * callback stores the error and sets answered, and each test waits for that flag before asserting.
 */
package com.obmevio.android.event;

import com.obmevio.android.PlatformTestSupport;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.PlatformServer;

import static com.obmevio.android.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** W15 game-state events and W16 the daily login-continue event. */
@RunWith(RobolectricTestRunner.class)
public class AppEventTest {
    private PlatformServer server;
    private final EventError[] result = new EventError[1];
    /**
     * Needed apart from result, because a success leaves the error null, the same as when no
     * answer has come yet.
     */
    private boolean answered;
    private final EventCallback callback = new EventCallback() {
        @Override
        public void onEventResponse(EventError error) {
            result[0] = error;
            answered = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = PlatformTestSupport.start();
        PlatformTestSupport.logIn("coreplayer01");
    }

    private Map<String, String> lastTaskValue() {
        List<Map<String, String>> values = server.taskValues();
        // The most recent task value; the list must not be empty here.
        return values.get(values.size() - 1);
    }

    @Test
    public void levelUpIsAddedOnTheServerOfTheRoleGroup() throws Exception {
        // Group 2 maps to server code s2001; the level 30 is recorded with type level.
        WGSDK.get().logEvent(new LevelUpEvent("2", "30", "role9"), callback);
        waitFor(() -> answered);

        assertEquals(null, result[0]);
        assertEquals("s2001", lastTaskValue().get("server_code"));
        assertEquals("level", lastTaskValue().get("type"));
        assertEquals("30", lastTaskValue().get("value"));
    }

    @Test
    public void eventForUnknownServerGroupFails() throws Exception {
        // No server group 9 exists, so the event is answered with an error.
        WGSDK.get().logEvent(new SetRoleEvent("9", "hero", "10000001", "role9"), callback);
        waitFor(() -> answered);

        assertEquals("server group unknown", result[0].getMessage());
    }

    @Test
    public void loginContinueIsSentOncePerDay() throws Exception {
        WGSDK.get().setLoginContinue(1);
        WGSDK.get().setLoginContinueCallback(callback);

        WGSDK.get().startLoginContinueTimer();
        waitFor(() -> answered);

        // The value sent is today's date in StringUtils.DATE_FORMAT, so the expected value is
        // computed the same way here.
        String today = StringUtils.DATE_FORMAT.format(System.currentTimeMillis());
        assertEquals(null, result[0]);
        assertEquals("login_continue", lastTaskValue().get("type"));
        assertEquals(today, lastTaskValue().get("value"));
        assertFalse(WGSDK.get().getUserContext().isLoginContinueChangedToday());
    }
}
