/*
 * Drives the login activity end to end under Robolectric against a local platform server: which
 * screen opens first, guest quick login with its saved recovery card, registration input checks,
 * password login, guest recovery, and Google and Facebook sign-in. setUp starts the server and
 * inits WGSDK on this test's host, and open then builds WGLoginActivity from the intent it started
 * on that host. Clicks idle the main looper so posted work runs, while alert and result poll with
 * waitFor because server replies arrive later. result reads the ApiResponse the screen returns
 * under EXTRA_RESPONSE, the way the calling game would.
 */
package com.obmevio.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.auth.model.UserSession;
import com.obmevio.android.auth.service.FetchAddressIntentService;
import com.obmevio.android.auth.ui.LoginFragment;
import com.obmevio.android.auth.ui.QuickLoginFragment;
import com.obmevio.android.utility.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.obmevio.android.PlatformTestSupport.GAME_CODE;
import static com.obmevio.android.PlatformTestSupport.GAME_SECRET;
import static com.obmevio.android.PlatformTestSupport.start;
import static com.obmevio.android.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W2-W8: the login screen and its ways in, against the platform server and sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * The activity WGSDK is inited on; the login screen is started for a result from it.
     */
    private Activity host;
    /**
     * Set by open and replaced on each call, so the helpers always act on the latest login screen.
     */
    private WGLoginActivity login;

    @Before
    public void setUp() throws Exception {
        // start already inits WGSDK on its own host; the second init here makes this test's host
        // the one that starts the login screen.
        start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        WGSDK.init(host, GAME_CODE, GAME_SECRET);
    }

    /** W2: the host asks for the login screen as PluginUser does; it opens with landback behind. */
    private WGLoginActivity open() {
        WGSDK.get().login("landback", 9001);
        // The login screen is started for a result, so its intent is taken from the host's shadow.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        login = Robolectric.buildActivity(WGLoginActivity.class, intent).setup().get();
        return login;
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Waits for an alert other than the loading one and returns its message. */
    static String alert() throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so the loading spinner has to be excluded
            // explicitly.
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // Dismissing it keeps the next call from taking this same alert again.
        dialog.dismiss();
        return message;
    }

    /** Waits for the screen to finish and returns the "response" the caller reads. */
    private ResponseData result() throws Exception {
        waitFor(() -> login.isFinishing());
        ShadowActivity shadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The response travels as a Parcelable extra; getData gives the login fields the caller
        // reads.
        return ((ApiResponse) shadow.getResultIntent().getParcelableExtra(WGLoginActivity.EXTRA_RESPONSE)).getData();
    }

    /** Runs the stand-in screen the login screen started and hands its result back. */
    private void answerStartedScreen() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The started screen's class is taken from its intent, so this works for both the Google
        // and the Facebook screen.
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        // The result that screen set during setup is handed back to the login screen as Android
        // would.
        shadowOf(login).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private Fragment shown() {
        // The fragment in this container is the step the login screen is currently showing.
        return login.getSupportFragmentManager().findFragmentById(R.id.wg_fragment_container);
    }

    @Test
    public void firstScreenIsQuickLoginOverTheBackground() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(1);
        // With the location permission granted and a last known GPS fix present, the screen can
        // start an address lookup.
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        open();

        assertTrue(((ImageView) login.findViewById(R.id.wg_vendor_bg)).getDrawable() instanceof BitmapDrawable);
        assertEquals(QuickLoginFragment.class, shown().getClass());
        Intent lookup = shadowOf(login).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        // The address service must receive exactly this fix.
        assertEquals(fix, lookup.getParcelableExtra(FetchAddressIntentService.LOCATION_DATA_EXTRA));
    }

    /** Opens the login screen and takes the quick guest login, saving the recovery card. */
    private void quickLoginAsGuest() throws Exception {
        // Saving the recovery card needs storage permission; without it the card step would
        // differ.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        click(R.id.wg_quick_login_button);
        // The loading spinner is skipped; the first real alert is the card prompt, confirmed with
        // its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void guestQuickLoginSavesRecoveryCard() throws Exception {
        quickLoginAsGuest();

        ResponseData data = result();
        UserSession session = WGSDK.get().getUserContext();
        assertEquals("Guest", data.getType());
        assertEquals(session.getAccount(), data.getPlatformUid());
        assertTrue(data.isFirstLogin());
        File[] cards = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                login.getPackageName()).listFiles();
        // Exactly one non-empty PNG must sit in Pictures under the app's package name.
        assertEquals(1, cards.length);
        assertTrue(cards[0].getName().endsWith(".png") && cards[0].length() > 0);
    }

    @Test
    public void registerAndPlayChecksTermsAccountAndPassword() throws Exception {
        open();
        click(R.id.wg_wg_button);
        click(R.id.wg_register_account_button);
        type(R.id.wg_register_account, "player01");
        type(R.id.wg_register_password, "secret99");

        click(R.id.wg_register_and_play_button);
        // The checks run in order: terms first, then account, then password, and each case fixes
        // only the previous error.
        assertEquals(login.getString(R.string.wgstring_terms_of_service_warning), alert());

        click(R.id.checkbox_register);
        type(R.id.wg_register_account, "pl 01");
        click(R.id.wg_register_and_play_button);
        // An account containing a space is refused.
        assertEquals(login.getString(R.string.wgstring_account_error), alert());

        type(R.id.wg_register_account, "player01");
        type(R.id.wg_register_password, "123");
        click(R.id.wg_register_and_play_button);
        assertEquals(login.getString(R.string.wgstring_password_error), alert());

        type(R.id.wg_register_password, "secret99");
        click(R.id.wg_register_and_play_button);
        ResponseData data = result();
        // Accounts registered on this screen report the type "ObmeVio".
        assertEquals("ObmeVio", data.getType());
        assertTrue(data.isFirstLogin());
        assertFalse(data.getPlatformUid().isEmpty());
        assertEquals("player01", WGSDK.get().getUserContext().getAccount());
    }

    @Test
    public void manualLoginRefusesWrongPassword() throws Exception {
        open();
        click(R.id.wg_wg_button);
        click(R.id.wg_register_account_button);
        click(R.id.checkbox_register);
        type(R.id.wg_register_account, "player02");
        type(R.id.wg_register_password, "secret99");
        click(R.id.wg_register_and_play_button);
        // Registers player02 first, to learn its uid and leave a saved session behind.
        String uid = result().getPlatformUid();

        open();
        // With a saved session, the screen opens on LoginFragment with the account already filled
        // in.
        assertEquals(LoginFragment.class, shown().getClass());
        assertEquals("player02", ((TextView) login.findViewById(R.id.wg_id_content)).getText().toString());
        click(R.id.wg_wg_button);
        type(R.id.wg_register_account, "player02");
        type(R.id.wg_register_password, "wrong99");
        click(R.id.wg_enter_game_button);
        // A wrong password keeps the screen open and shows the server's message; retyping the
        // password is enough to get in.
        assertEquals("wrong account or password", alert());

        type(R.id.wg_register_password, "secret99");
        click(R.id.wg_enter_game_button);
        ResponseData data = result();
        assertEquals(uid, data.getPlatformUid());
        // The same uid comes back, and it is no longer a first login.
        assertFalse(data.isFirstLogin());
    }

    @Test
    public void guestAccountIsRecoveredWithItsCode() throws Exception {
        quickLoginAsGuest();
        result();
        UserSession session = WGSDK.get().getUserContext();
        String guestId = session.getAccount();
        String code = session.getPassword();
        // The guest id and code are read before logout, so the recovery below has to use them.
        session.logout();

        open();
        click(R.id.wg_recover_button);
        type(R.id.wg_recover_account, guestId);
        type(R.id.wg_recover_password, code + "x");
        click(R.id.button_confirm);
        // Appending "x" makes the code wrong, and the server refuses it.
        assertEquals("guest not found or wrong recover code", alert());

        type(R.id.wg_recover_password, code);
        click(R.id.button_confirm);
        ResponseData data = result();
        assertEquals(guestId, data.getPlatformUid());
        assertEquals("Guest", data.getType());
        // After recovery the session's login type is Guest again.
        assertEquals(LoginType.Guest, session.getLoginType());
    }

    @Test
    public void googleAndFacebookSignInRegisterThirdParty() throws Exception {
        open();
        click(R.id.wg_google_button);
        // The sign-in screen is answered from its own result, with no real Google or Facebook
        // account involved.
        answerStartedScreen();
        ResponseData google = result();
        assertEquals("Google", google.getType());
        assertEquals(LoginType.Google, WGSDK.get().getUserContext().getLoginType());

        open();
        click(R.id.wg_fb_button);
        answerStartedScreen();
        ResponseData facebook = result();
        assertEquals("Facebook", facebook.getType());
        // Each provider yields its own platform account, so the two uids differ.
        assertFalse(facebook.getPlatformUid().equals(google.getPlatformUid()));
        assertEquals(LoginType.Facebook, WGSDK.get().getUserContext().getLoginType());
    }
}
