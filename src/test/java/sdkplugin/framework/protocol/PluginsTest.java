/*
 * Tests the channel plugins by driving them through PluginExample, which loads them against the
 * platform server and records listener output in the static received list. setUp calls load before
 * each test, so each starts with a new server, activity and plugins and with received and
 * EngineStandIn.calls emptied. Tests run the example's jobs (guest login, pay, share, bind,
 * submit) and check received lines, the plugin fields, WGSDK's session, ShadowLog messages and the
 * server's payments and task values. Because received and calls are static, a test that wants only
 * later output clears them partway.
 */
package sdkplugin.framework.protocol;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.PaidPurchase;
import com.obmevio.android.R;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.model.UserSession;
import com.obmevio.android.auth.ui.QuickLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import standin.EngineStandIn;

import static com.obmevio.android.PlatformTestSupport.GAME_CODE;
import static com.obmevio.android.PlatformTestSupport.GAME_SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sdkplugin.framework.protocol.PluginExample.received;

/** The plugins' jobs, run as the example (the loader's part) joins them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
    /**
     * JUnit makes a new test instance per method, so each test has its own example.
     */
    private final PluginExample example = new PluginExample();

    @Before
    public void setUp() throws Exception
    {
        example.load(GAME_CODE, GAME_SECRET, "publicKey");
    }

    /**
     * Matches any line containing the text, unlike received.contains, which needs the whole line.
     */
    private static boolean receivedLine(String part)
    {
        for (String line : received) {
            if (line.contains(part))
                return true;
        }
        return false;
    }

    /**
     * Joins the messages logged under the Purchase tag, one per line; with none it returns the
     * empty string, which the malformed order test checks for.
     */
    private static String purchaseLog()
    {
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Purchase")) {
            log += item.msg + "\n";
        }
        return log;
    }

    /** W1: init starts the SDK with the game code and secret and reports success. */
    @Test
    public void initStartsTheSdkAndReportsSuccess()
    {
        assertEquals("sdk action kSDKActionInitSuccess null", received.get(0));
        assertSame(WGSDK.get(), PluginAgent.wgsdk);
        assertEquals(GAME_CODE, WGSDK.get().getGameCode());
        assertEquals(GAME_SECRET, WGSDK.get().getGameSecret());
    }

    @Test
    public void initWithoutGameCodeIsRefusedAndReportsNothing()
    {
        // Drops setUp's init success so only output of the refused call would show.
        received.clear();
        try {
            // An empty game code must throw IllegalArgumentException; fail() runs only if the call
            // returns.
            example.agent.initSDK("", "", GAME_SECRET, "publicKey", "", example.activity, false, false, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(received.isEmpty());
    }

    /** W2 (with W3): the login screen over landback; its guest result logs the user in. */
    @Test
    public void loginScreenResultLogsTheGuestIn() throws Exception
    {
        example.guestLogin();

        UserSession session = WGSDK.get().getUserContext();
        // The login screen is requested for result 9001 with the background extra "landback".
        assertTrue(received.contains("started com.obmevio.android.WGLoginActivity for 9001 background landback"));
        assertTrue(received.contains("user action kLoginSuccess null"));
        assertTrue(receivedLine("recovery card "));
        assertEquals("Guest", example.user.getUserName());
        assertEquals(session.getAccount(), example.user._strCurUserID);
        assertEquals(session.getAccount(), PluginAgent.uid);
        // The guest's session id is "#_#" followed by the session password.
        assertEquals("#_#" + session.getPassword(), example.user._strSessionID);
        // Adjust, not started here, logs each event it is given: the login and one registration.
        assertEquals(2, ShadowLog.getLogsForTag("Adjust").stream().filter(item -> item.msg.equals("Adjust not initialized correctly")).count());
    }

    /** W18: logout ends the session, so the next login opens on the quick login. */
    @Test
    public void logoutEndsTheSession() throws Exception
    {
        example.guestLogin();
        example.user.logout(new HashMap<String, String>());

        assertEquals("", example.user.getUserName());
        WGLoginActivity screen = example.openLoginScreen();
        // After logout a new login screen opens on QuickLoginFragment in its container.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.wg_fragment_container) instanceof QuickLoginFragment);
    }

    @Test
    public void closedLoginScreenLogsNobodyIn()
    {
        WGLoginActivity screen = example.openLoginScreen();
        screen.onBackPressed();
        // Back press finishes the screen; its result goes to the agent under 9001 as a real result
        // would, and must log nobody in.
        example.agent.onActivityResultHandle(9001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent(), null);

        assertFalse(receivedLine("kLoginSuccess"));
        assertEquals("", example.user.getUserName());
    }

    /** W13: the billing stand-in answers unpaid, so nothing is paid, sent or counted. */
    @Test
    public void unpaidPurchaseSendsNoPayment() throws Exception
    {
        example.guestLogin();
        // No PaidPurchase.payNext before this, so the purchase answers unpaid.
        example.pay("gem_30", "30.0");

        assertTrue(example.server.payments().isEmpty());
        assertFalse(purchaseLog().contains("ok"));
    }

    @Test
    public void paidPurchaseIsSentConsumedAndMatchedToItsPrice() throws Exception
    {
        example.guestLogin();
        // Queues a paid answer for gem_30; it must come before pay to be used by it.
        PaidPurchase.payNext("gem_30", "token30");
        example.pay("gem_30", "30.0");

        // The Purchase log reaches "AdjustEvent 30" only once the purchase is matched to its price
        // 30.0, after which exactly one payment must be on the server.
        PluginExample.waitFor(() -> purchaseLog().contains("AdjustEvent 30"));
        assertEquals(1, example.server.payments().size());
    }

    @Test
    public void malformedOrderStartsNoPurchase()
    {
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("itemName", "gem_30");
        // "one" is not a number, so payForProduct throws NumberFormatException before anything is
        // logged under Purchase.
        order.put("itemNum", "one");
        try {
            example.iap.payForProduct(order);
            fail();
        } catch (NumberFormatException expected) {
        }
        assertEquals("", purchaseLog());
    }

    /** W14: a link share's result reaches the engine; a photo share runs over the camera screen. */
    @Test
    public void sharesShowTheLinkAndThePhoto() throws Exception
    {
        example.shareLink();
        assertTrue(receivedLine("link=https://www.facebook.com/example.game.page/"));
        // The link share's result under 10001 must reach the engine as OnSDKShareCallBack
        // facebook.
        assertTrue(EngineStandIn.calls.contains("OnSDKShareCallBack facebook"));

        // Clearing both lists lets the photo checks see only the photo share's output.
        received.clear();
        EngineStandIn.calls.clear();
        example.sharePhoto();
        assertTrue(received.contains("started com.facebook.FacebookActivity for 10001 Bundle[{action=share}]"));
        assertTrue(received.contains("camera screen finishing true"));
        // The photo share's result goes back to the camera screen, so the engine gets no call.
        assertTrue(EngineStandIn.calls.isEmpty());
    }

    @Test
    public void cancelledShareIsNotReported()
    {
        // A cancelled result under the share code 10001 must not reach the engine.
        example.agent.onActivityResultHandle(10001, Activity.RESULT_CANCELED, new Intent(), null);
        assertTrue(EngineStandIn.calls.isEmpty());
    }

    /** W19: binding the guest in the widget gives the bind notice with the new uid and token. */
    @Test
    public void bindNoticeLogsTheBoundMemberIn() throws Exception
    {
        example.guestLogin();
        example.bindAccount("plugin01", "secret99");

        UserSession session = WGSDK.get().getUserContext();
        String uid = example.user._strCurUserID;
        // The bind notice is kLoginNoNeed with UID the user's new id and TOKEN the access token
        // followed by "#_#", the reverse order of the guest session id.
        assertTrue(received.contains("user action kLoginNoNeed {UID=" + uid + ", TOKEN=" + session.getAccessToken() + "#_#}"));
        assertEquals("ObmeVio", example.user.getUserName());
        assertEquals(uid, PluginAgent.uid);
    }

    /** W15: a guest's role events stay local; a member's reach the platform with its uid. */
    @Test
    public void gameStateEventsReachThePlatformForMembers() throws Exception
    {
        // Counted first, so the wait below looks for exactly one new task value.
        int before = example.server.taskValues().size();
        example.guestLogin();
        example.submit("createRole", "1");
        // A guest's createRole sends no set-role request, which the request listener would have
        // printed.
        assertFalse(receivedLine("set-role"));

        example.bindAccount("plugin02", "secret99");
        example.submit("createRole", "1");
        example.submit("upgradeLevel", "5");
        // After binding, the member's createRole and upgradeLevel must add exactly one task value.
        PluginExample.waitFor(() -> example.server.taskValues().size() == before + 1);

        assertTrue(receivedLine("set-role") && receivedLine("wg_role_name=Hero&wg_game_uid=" + example.user._strCurUserID));
        // The new task value holds "5", the level given with upgradeLevel.
        assertEquals("5", example.server.taskValues().get(before).get("value"));
    }
}
