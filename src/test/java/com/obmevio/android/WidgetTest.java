/*
 * Robolectric tests that drive the floating widget's menu screens inside a bare host Activity,
 * with a local PlatformServer answering the SDK's requests. setUp starts the server, builds the
 * activity, initialises WGSDK with it and keeps the resulting UserSession. member, guest and
 * signedIn put a user into that session through direct ApiClient calls instead of the login
 * screens. ball and openMenu add the floating ball to the window manager and tap it; choose,
 * click, type and select then work on the host's views by id. Work posted to the main looper is
 * run with idle, and results that come from other threads are awaited with waitFor before any
 * assertion.
 */
package com.obmevio.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.compat.Compatibility;
import android.media.MediaScannerConnection;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.auth.model.UserSession;
import com.obmevio.android.event.EventError;
import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.fragment.AccountInfoFragment;
import com.obmevio.android.widget.fragment.HomeFragment;
import com.obmevio.android.widget.fragment.QuestionCategoryFragment;
import com.obmevio.android.widget.fragment.QuestionContentFragment;
import com.obmevio.android.widget.fragment.QuestionFragment;
import com.obmevio.android.widget.fragment.RecoverCodeFragment;
import com.obmevio.android.widget.fragment.SupportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;

import static com.obmevio.android.LoginScreenTest.alert;
import static com.obmevio.android.PlatformTestSupport.GAME_CODE;
import static com.obmevio.android.PlatformTestSupport.GAME_SECRET;
import static com.obmevio.android.PlatformTestSupport.call;
import static com.obmevio.android.PlatformTestSupport.start;
import static com.obmevio.android.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W9-W12, W16, W17: the floating widget's screens, against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Started anew for each test; tests read what it recorded, such as payments, support requests,
     * task values and sent SMS codes.
     */
    private PlatformServer server;
    /**
     * Kept so tests can drive the host through pause, stop, start and destroy, which is how the
     * login-continue and lifecycle tests trigger the SDK.
     */
    private ActivityController<Activity> hostController;
    private Activity host;
    /**
     * The user context WGSDK holds after init; helpers write tokens and login data into it, and
     * tests read the login type, token and password back from it.
     */
    private UserSession session;

    @Before
    public void setUp() throws Exception {
        server = start();
        hostController = Robolectric.buildActivity(Activity.class).setup();
        host = hostController.get();
        // init takes the activity as its context, so it runs only after
        // buildActivity(...).setup(); the session is fetched from the initialised SDK afterwards.
        WGSDK.init(host, GAME_CODE, GAME_SECRET);
        session = WGSDK.get().getUserContext();
    }

    /**
     * Registers the account, then logs in with the same MD5-hashed password so the login finds it;
     * the session stores the hash, not the plain text, as the password.
     */
    private void member(String username) throws Exception {
        String password = StringUtils.md5("secret99");
        call(ApiClient.getInstance().getMemberApi().register(username, password));
        signedIn(ApiClient.getInstance().getMemberApi().login(username, password, "model", ""), LoginType.ObmeVio, username, password);
    }

    /**
     * Runs the call synchronously through call and casts the answer, so an EventError reply fails
     * the test here. The access token, refresh token and expiry are saved first, then saveLogin
     * records type, account and password on the object saveTokens returns.
     */
    private void signedIn(com.obmevio.android.api.adapter.ApiCall<ApiResponse> call, LoginType type, String account, String password) throws Exception {
        ApiResponse response = (ApiResponse) call(call);
        session.saveTokens(response.getData().getAccessToken(), response.getData().getRefreshToken(),
                response.getData().getAccessTokenExpired()).saveLogin(type, account, password);
    }

    /**
     * Saves the server-issued guest id and password as a Guest login, with no tokens. Tests later
     * use that stored password as the recovery code and hash it with MD5 to log in as the guest.
     */
    private String guest() throws Exception {
        ApiResponse response = (ApiResponse) call(ApiClient.getInstance().getGuestApi().create());
        session.saveLogin(LoginType.Guest, response.getData().getGuestId(), response.getData().getPassword());
        return response.getData().getGuestId();
    }

    /** W9: the ball is shown by addWidget as PluginAgent does, and a tap opens the home menu. */
    private void openMenu() {
        View ball = ball();
        int size = ball.findViewById(R.id.imageview_ball).getLayoutParams().height;
        // The ball starts vertically centred: with a screen height of 800 px and a 60 px ball, y
        // must be (800 - 60) / 2 = 370.
        assertEquals((host.getResources().getDisplayMetrics().heightPixels - size) / 2, position(ball).y);
        // A down and an up at the same point, with no move between them, count as a tap rather
        // than a drag.
        touch(ball, MotionEvent.ACTION_DOWN, 5, position(ball).y + 5);
        touch(ball, MotionEvent.ACTION_UP, 5, position(ball).y + 5);
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(shown() instanceof HomeFragment);
    }

    /**
     * Adds the ball as PluginAgent does, then keeps the last added window that holds
     * imageview_ball, because other overlays such as the recording timer may be present too.
     */
    private View ball() {
        WGSDK.get().addWidget(24);
        View ball = null;
        // Shadow.extract gives Robolectric's shadow of the host window manager, whose getViews
        // lists the views added to it as separate windows.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.imageview_ball) != null) {
                ball = view;
            }
        }
        assertEquals(View.VISIBLE, ball.getVisibility());
        return ball;
    }

    private static WindowManager.LayoutParams position(View ball) {
        // The ball is its own window, so its layout params are WindowManager.LayoutParams and x, y
        // are the window's position on screen.
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    /** A touch at the given screen point, 5 px inside the ball's top left corner. */
    private static void touch(View ball, int action, int rawX, int rawY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        // Shifting by (5 - rawX, 5 - rawY) moves only the local point, to (5, 5) inside the image;
        // the raw screen point stays. The ball's handler therefore sees a grab 5 px in from its
        // corner at any screen position.
        event.offsetLocation(5 - rawX, 5 - rawY);
        ball.findViewById(R.id.imageview_ball).dispatchTouchEvent(event);
        idle();
    }

    @Test
    public void ballIsDraggedAndSnapsToNearestEdge() {
        View ball = ball();
        int size = ball.findViewById(R.id.imageview_ball).getLayoutParams().height;
        int width = host.getResources().getDisplayMetrics().widthPixels;
        int y = position(ball).y;
        touch(ball, MotionEvent.ACTION_DOWN, 5, y + 5);
        // The grab point follows the finger: the raw x of width - size - 100, minus the 5 px grab
        // offset, gives width - size - 105, and y likewise becomes y + 55.
        touch(ball, MotionEvent.ACTION_MOVE, width - size - 100, y + 60);
        assertEquals(width - size - 105, position(ball).x);
        touch(ball, MotionEvent.ACTION_UP, width - size - 100, y + 60);

        // On release the ball moves only sideways. With a 320 px screen and a 50 px ball it sat at
        // x = 165, centre 190, nearer the right edge, so it goes to 320 - 50 = 270 and keeps y +
        // 55.
        assertEquals(width - size, position(ball).x);
        assertEquals(y + 55, position(ball).y);
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    /**
     * The item at each index depends on the menu shown: page 1 is the payment log for a member,
     * but it is the screen-record item when showScreenRecord(true) is set.
     */
    private void choose(int page) {
        ((ViewPager) host.findViewById(R.id.wg_widgetlist_viewpager)).setCurrentItem(page);
        click(R.id.button_confirm);
    }

    private static void idle() {
        // Runs every task now queued on the main looper, so the effects of clicks and callbacks
        // are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return host.getFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        // performClick calls the listener directly, with no touch events; idle then lets the work
        // it posted complete.
        host.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    private void select(int id, int position) throws Exception {
        // Spinner items come from the server and arrive later, so the selection waits until the
        // adapter holds more than position items; position 1 needs at least two.
        final Spinner spinner = host.findViewById(id);
        waitFor(() -> spinner.getCount() > position);
        spinner.setSelection(position);
        idle();
    }

    @Test
    public void homeMenuShowsAccountInfoAndRecoveryCode() throws Exception {
        // Without a login, the first menu item only raises an alert. After a guest login and
        // reopening the menu, it leads to account info, where the id and recovery code come from
        // the guest session.
        openMenu();
        choose(0);
        assertEquals("未登入帳號", alert());
        click(R.id.wg_close_widget);
        String guestId = guest();
        openMenu();
        assertEquals(host.getString(R.string.wgstring_account_info), text(R.id.wg_widgetlist_title));

        choose(0);
        assertTrue(shown() instanceof AccountInfoFragment);
        assertEquals("ID：" + guestId, text(R.id.wg_accountinfo_id));
        click(R.id.wg_accountinfo_showrecover);
        assertTrue(shown() instanceof RecoverCodeFragment);
        // The recovery code shown is the password that guest() saved into the session.
        assertEquals(host.getString(R.string.wgstring_recover_code) + "：" + session.getPassword(),
                text(R.id.wg_showrecover_recovercode));

        // Two header clicks step back out of the recovery-code and account-info screens; closing
        // then removes the container view from the host.
        click(R.id.button_header);
        click(R.id.button_header);
        click(R.id.wg_close_widget);
        assertEquals(null, host.findViewById(R.id.container));
    }

    @Test
    public void guestBindsToNewMemberAndIsFrozen() throws Exception {
        final String[] bound = new String[3];
        // The listener's old id, new id and token are kept; only the old id and the token are
        // checked.
        WGSDK.get().setBindAccountListener((oldId, newId, token) -> {
            bound[0] = oldId;
            bound[1] = newId;
            bound[2] = token;
        });
        String guestId = guest();
        // Read before binding, while the session still holds the guest's recovery code.
        String code = session.getPassword();
        openMenu();
        choose(0);
        click(R.id.wg_accountinfo_bind);
        type(R.id.wg_accountbind_account, "bound01");
        type(R.id.wg_accountbind_password, "secret99");
        click(R.id.wg_accountbind_register);

        assertEquals(host.getString(R.string.wgstring_account_bind_success), alert());
        // Binding switches the session to an ObmeVio login, and the listener receives the new
        // access token.
        assertEquals(LoginType.ObmeVio, session.getLoginType());
        assertEquals(guestId, bound[0]);
        assertEquals(session.getAccessToken(), bound[2]);
        // Logging in as the old guest with the MD5 of its recovery code now yields an EventError,
        // so the guest account is frozen.
        Object again = call(ApiClient.getInstance().getGuestApi().login(guestId, StringUtils.md5(code)));
        assertTrue(again instanceof EventError);
    }

    @Test
    public void guestOfHostBindsWithoutFreeze() throws Exception {
        final String[] bound = new String[1];
        WGSDK.get().setBindAccountListener((oldId, newId, token) -> bound[0] = oldId + ">" + newId);
        // With a guest login click listener set, the account screen hides the recovery-code
        // button; an empty listener is enough for that.
        WGSDK.get().setGuestLoginClickListener(callback -> { });
        String guestId = guest();
        openMenu();
        choose(0);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.wg_accountinfo_showrecover).getVisibility());
        click(R.id.wg_accountinfo_bind);
        type(R.id.wg_accountbind_account, "bound03");
        type(R.id.wg_accountbind_password, "secret99");
        click(R.id.wg_accountbind_register);

        assertEquals(host.getString(R.string.wgstring_account_bind_success), alert());
        assertEquals(LoginType.ObmeVio, session.getLoginType());
        // The new id must be non-empty: for guest id g1, "g1>m7" passes, while "g1>" alone has
        // length 3 and fails. The message shows the actual string.
        assertTrue(bound[0], bound[0].startsWith(guestId + ">") && bound[0].length() > guestId.length() + 1);
    }

    @Test
    public void googleAccountBindsThroughPhoneVerification() throws Exception {
        // A social login saved with an empty password; binding it first asks for phone
        // verification.
        signedIn(ApiClient.getInstance().getMemberApi().socialLogin("google", "g-token", "g01@localhost", "model", ""),
                LoginType.Google, "g01@localhost", "");
        openMenu();
        choose(0);
        click(R.id.wg_accountinfo_bind);
        type(R.id.edittext_phone, "912345678");
        click(R.id.button_send);
        assertEquals(host.getString(R.string.wgstring_send_verify_code_success), alert());

        // The server records the SMS code it sent for zone 886 and this number, and the test types
        // that code back.
        type(R.id.edittext_verify_code, server.smsCode("886", "912345678"));
        click(R.id.button_verify);
        // Verifying before the terms checkbox is ticked is refused with the terms warning; the
        // second verify, after the tick, goes on.
        assertEquals(host.getString(R.string.wgstring_terms_of_service_warning), alert());
        click(R.id.checkbox_licence);
        click(R.id.button_verify);
        // The bind screen appears only after verification completes, so the test waits for its
        // register button; the bind button there stays hidden.
        waitFor(() -> host.findViewById(R.id.wg_accountbind_register) != null);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.wg_accountbind_bind).getVisibility());

        type(R.id.wg_accountbind_account, "bound02");
        type(R.id.wg_accountbind_password, "secret99");
        click(R.id.wg_accountbind_register);
        assertEquals(host.getString(R.string.wgstring_account_bind_success), alert());
        assertEquals(LoginType.ObmeVio, session.getLoginType());
        // The bound account works on its own: logging in with its name and hashed password returns
        // an ApiResponse.
        assertTrue(call(ApiClient.getInstance().getMemberApi().login("bound02", StringUtils.md5("secret99"), "model", ""))
                instanceof ApiResponse);
    }

    @Test
    public void paymentLogListsPaymentsOrShowsEmpty() throws Exception {
        member("payer01");
        openMenu();
        choose(1);
        // A member with no payments sees the empty text.
        assertEquals(View.VISIBLE, host.findViewById(R.id.textview_empty).getVisibility());

        // Recorded for server code S1 and role hero; the orderId in the purchase JSON is what the
        // list later shows as the pay number.
        call(ApiClient.getInstance().getPaymentApi().payGoogle("", "S1", "hero", "",
                "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseToken\":\"t1\"}", "sig"));
        click(R.id.button_header);
        choose(1);
        final RecyclerView list = host.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so the test waits for exactly one item.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates its row views only during layout, so the list is measured and laid
        // out at 600 x 600 before the row texts can be found by id.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        assertEquals(View.GONE, host.findViewById(R.id.textview_empty).getVisibility());
        assertEquals(host.getString(R.string.wgstring_pay_number, "GPA.1"), text(R.id.textview_pay_number));
        assertEquals(host.getString(R.string.wgstring_pay_status, host.getString(R.string.wgstring_pay_status_success)),
                text(R.id.textview_pay_status));
    }

    @Test
    public void supportRequestSendsChosenServerInThreeSteps() throws Exception {
        member("asker01");
        openMenu();
        choose(2);
        assertTrue(shown() instanceof QuestionFragment);
        // With no group or server chosen yet, the request button leaves the question screen in
        // place.
        click(R.id.button_request_question);
        assertTrue(shown() instanceof QuestionFragment);

        select(R.id.spinner_group, 1);
        // Position 1 in each spinner; the server at position 1 of group 1 has code s1001, as the
        // recorded request shows.
        select(R.id.spinner_server, 1);
        click(R.id.button_request_question);
        assertTrue(shown() instanceof QuestionCategoryFragment);
        select(R.id.spinner_category, 1);
        select(R.id.spinner_type, 1);
        click(R.id.button_next);
        assertTrue(shown() instanceof QuestionContentFragment);
        type(R.id.edittext_question, "lost my gems");
        click(R.id.button_send);

        assertEquals(host.getString(R.string.wgstring_request_question_success), alert());
        // The newest recorded request is the one just sent; success also closes the widget.
        Map<String, String> request = server.supportRequests().get(server.supportRequests().size() - 1);
        assertEquals("lost my gems", request.get("content"));
        assertEquals("s1001", request.get("server_code"));
        assertEquals(null, host.findViewById(R.id.container));
    }

    @Test
    public void loginContinueEventIsSentOncePerDay() throws Exception {
        member("daily01");
        // Baseline, so only task values added by this test are compared.
        int before = server.taskValues().size();
        final EventError[] sent = new EventError[1];
        final int[] count = new int[1];
        WGSDK.get().setLoginContinue(1);
        WGSDK.get().setLoginContinueCallback(error -> {
            sent[0] = error;
            count[0]++;
        });

        // Pausing, stopping and starting the host counts as a return to the game, and that return
        // sends the login-continue event.
        hostController.pause().stop().start();
        waitFor(() -> count[0] == 1);
        assertEquals(null, sent[0]);
        hostController.stop().start();
        // The sleep and idle give a second send time to happen and be counted, if one were made on
        // the same day.
        Thread.sleep(1500);
        idle();
        assertEquals(1, count[0]);
        assertEquals(before + 1, server.taskValues().size());
    }

    @Test
    public void timerSendsNoTickAfterItsEnd() throws Exception {
        final List<String> events = new ArrayList<>();
        // With a count of 1 the timer ticks once, with 0, then ends; the exact list check catches
        // any tick after the end.
        SimpleTimer timer = new SimpleTimer(1);
        timer.setOnTickListener(second -> events.add("tick " + second));
        timer.setOnEndListener(() -> events.add("end"));
        timer.start();
        waitFor(() -> events.contains("end"));
        // After the end, the short sleep and idle leave room for a late tick to be recorded.
        Thread.sleep(200);
        idle();
        assertEquals(Arrays.asList("tick 0", "end"), events);
    }

    @Test
    public void destroyedHostLeavesNoLifecycleCallbacks() {
        // Reads the Application's private list of lifecycle callbacks by reflection; because the
        // test holds the list itself, its size after destroy shows the removal.
        List<?> callbacks = ReflectionHelpers.getField(host.getApplication(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();
        hostController.pause().stop().destroy();
        // Destroying the host removes exactly one registration, so the count falls from n to n -
        // 1.
        assertEquals(registered - 1, callbacks.size());
    }

    /** The media scanner answers at once with a content uri for the file. */
    @Implements(MediaScannerConnection.class)
    public static class ScanAnswers {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back synchronously with paths[0] and a fixed content uri, whatever file or
            // types were given, so code waiting for the scan goes on without a real scanner.
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/video/media/1"));
        }
    }

    /** The screen capture dialog's answer: a media projection handed back in the result. */
    private static Intent projectionGranted() {
        // queryLocalInterface returns a default IMediaProjection, so asInterface on this binder
        // gets a local object with no-op methods and makes no cross-process call.
        Binder projection = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return new IMediaProjection.Default();
            }
        };
        Intent data = new Intent();
        // The binder goes under the extra that MediaProjectionManager reads when it builds a
        // MediaProjection from a capture result.
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection);
        return data;
    }

    @Test
    @Config(shadows = ScanAnswers.class)
    public void screenRecordItemStartsRecordingService() throws Exception {
        // Overlay drawing, audio and storage permissions are granted up front so the flow gets
        // past its permission checks.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WGSDK.get().showScreenRecord(true);
        guest();
        openMenu();
        choose(1);
        assertTrue(shown() instanceof SupportFragment);

        // The capture request is an activity started for result; it is answered with RESULT_OK and
        // the projection.
        ShadowActivity.IntentForResult capture = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(capture);
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, projectionGranted());
        idle();

        // The intent the SDK started the service with; it is reused below to run the service under
        // Robolectric.
        Intent service = shadowOf(host).getNextStartedService();
        assertEquals(null, host.findViewById(R.id.container));
        // As on a device for this app's target SDK 23: no projection callback is required.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(), Collections.singleton(
                ReflectionHelpers.<Long>getStaticField(MediaProjection.class, "MEDIA_PROJECTION_REQUIRES_CALLBACK"))));
        // buildService only builds; create and startCommand(0, 1) run onCreate and onStartCommand
        // with flags 0 and start id 1 so that recording begins.
        ServiceController<ScreenRecordService> recording = Robolectric.buildService(ScreenRecordService.class, service).create().startCommand(0, 1);
        TextView timer = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.textview_timer) != null) {
                timer = view.findViewById(R.id.textview_timer);
            }
        }
        final TextView shownTimer = timer;
        // The timer window is found like the ball; reaching 00:01 shows that it counts while
        // recording.
        waitFor(() -> "00:01".equals(shownTimer.getText().toString()));
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
        // A player activity accepting VIEW for video/mp4 is registered so the package manager can
        // resolve an activity for the recorded video.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        video.addDataType("video/mp4");
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(player, video);
        // Destroying the service ends the recording; because ScanAnswers completes the scan inside
        // the call, the chooser is checked with no idle.
        recording.destroy();
        Compatibility.clearOverrides();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.getApplication()).getNextStartedActivity().getAction());

        openMenu();
        choose(1);
        // Choosing the screen-record item again stops ScreenRecordService.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(host).getNextStoppedService().getComponent().getClassName());
    }
}
