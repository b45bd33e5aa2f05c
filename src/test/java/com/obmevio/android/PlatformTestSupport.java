package com.obmevio.android;

import android.app.Activity;

import com.obmevio.android.api.adapter.ApiCall;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.api.services.PlatformApi;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.event.EventError;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts one platform server stand-in per test class loader, points ApiClient at it and inits
 * WGSDK with its game code and secret.
 */
public class PlatformTestSupport {
    public static final String GAME_CODE = "testgame";
    public static final String GAME_SECRET = "testsecret";
    private static PlatformServer server;
    /** The activity WGSDK was last started on. */
    public static ActivityController<Activity> host;

    public static PlatformServer start() throws IOException {
        if (server == null) {
            server = new PlatformServer(GAME_CODE, GAME_SECRET, 3600);
            server.start(0);
        }
        pointApiClientAt(server);
        host = Robolectric.buildActivity(Activity.class).setup();
        WGSDK.init(host.get(), GAME_CODE, GAME_SECRET);
        return server;
    }

    /** Points ApiClient at a second stand-in whose access tokens are expired when handed out. */
    public static PlatformServer startExpiring() throws IOException {
        PlatformServer expiring = new PlatformServer(GAME_CODE, GAME_SECRET, -60);
        expiring.start(0);
        pointApiClientAt(expiring);
        return expiring;
    }

    /** Points the settings at the stand-in and has ApiClient made anew, with its host. */
    private static void pointApiClientAt(PlatformServer platform) {
        System.setProperty("obmevio.api.host", platform.url());
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
    }

    /** Registers the member once and logs it in, keeping its tokens in the session. */
    public static void logIn(String username) throws Exception {
        PlatformApi api = ApiClient.getInstance().getMemberApi();
        String password = StringUtils.md5("secret99");
        call(api.register(username, password));
        ApiResponse response = (ApiResponse) call(api.login(username, password, "model", ""));
        WGSDK.get().getUserContext().saveTokens(response.getData().getAccessToken(),
                response.getData().getRefreshToken(), response.getData().getAccessTokenExpired())
                .saveLogin(LoginType.ObmeVio, username, password);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Enqueues the call and waits for its outcome: the body, or the EventError. */
    public static <T> Object call(ApiCall<T> call) throws Exception {
        final Object[] outcome = new Object[1];
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                outcome[0] = result;
            }

            @Override
            public void onFailed(EventError error) {
                outcome[0] = error;
            }
        });
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }
}
