/*
 * Process-wide entry point that a game initializes once with its activity and credentials and then
 * calls for the overlay widget, login screens, purchases, sharing, screen recording and
 * server-code lookups. init builds the singleton and get returns it, throwing until init has run;
 * OverlayController reaches the session, cache and timer through get. A login-continue timer,
 * started and stopped by the overlay's lifecycle callbacks, sends a LoginContinueEvent when it
 * ends and records the timestamp on success. Screen recording spans startScreenRecording,
 * onActivityResult and onRequestPermissionsResult, so the host must forward its activity and
 * permission results here.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.FacebookSdk;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.cache.RequestCache;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.OnRequestListener;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.auth.model.BindAccountListener;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.auth.model.UserSession;
import com.obmevio.android.billing.BillingManager;
import com.obmevio.android.event.AppEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.GuestLoginClickListener;
import com.obmevio.android.event.LoginContinueEvent;
import com.obmevio.android.event.ShareClickListener;
import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.android.utility.PermissionUtils;
import com.obmevio.android.utility.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class WGSDK {
    public static final String TAG = WGSDK.class.getSimpleName();

    /**
     * Replaced on every init; nothing resets it to null.
     */
    private static WGSDK instance;

    private OverlayController overlayController;

    private Activity activity;
    private String gameCode = "";
    private String gameSecret = "";
    private String publicKey;
    private UserSession userContext;
    private RequestCache cacheManager;
    /**
     * Null until setOnRequestListener, so logRequest and logResponse silently drop messages before
     * then.
     */
    private Handler requestHandler;
    private EventCallback loginContinueCallback;
    private SimpleTimer loginContinueTimer;
    private BindAccountListener bindAccountListener;
    /**
     * Sent with each LoginContinueEvent; stays empty until setServerCodeOfLoginContinue is called.
     */
    private String loginContinueServerCode = "";
    private String facebookShareUrl;
    /**
     * Added to the capture result as EXTRA_VIDEO_FORMAT before it is handed to
     * ScreenRecordService.
     */
    private int videoFormat = 0;
    private boolean showScreenRecord = true;
    /**
     * Maps a (server group, role id) pair to the code returned by the lookup API, so toServerCode
     * hits the network once per pair until clearCache; for example ("g1", "r1") is fetched on the
     * first call and served from here on the second.
     */
    private Map<Pair<String, String>, String> serverCodeCache = new HashMap<>();
    private boolean enableLog = false;
    /**
     * True from a granted capture until stopScreenRecordService, which makes startScreenRecording
     * act as a toggle.
     */
    private boolean screenRecording;

    /**
     * Arguments are checked before any state is built; since init assigns instance only after
     * construction returns, a failed init leaves any previous instance in place.
     */
    private WGSDK(Activity activity, String gameCode, String gameSecret) {
        if (TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(gameSecret)) {
            throw new IllegalArgumentException("WGSDK require args to run");
        }
        if (activity == null) {
            throw new NullPointerException("WGSDK require context to run");
        }

        Log.d(TAG, "version 2.1.10");
        this.activity = activity;
        this.gameCode = gameCode;
        this.gameSecret = gameSecret;
        this.userContext = new UserSession(activity.getApplicationContext());
        this.cacheManager = new RequestCache(activity.getApplicationContext());

        // Initialized with the application context before the overlay, whose share method opens a
        // Facebook ShareDialog.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        // The controller's lifecycle callbacks call WGSDK.get(), which only succeeds after init
        // has assigned instance, after this constructor returns.
        this.overlayController = new OverlayController(activity);

        // Constructed with 600; setLoginContinue can replace the finish value later.
        this.loginContinueTimer = new SimpleTimer(600L);
        loginContinueTimer.setOnEndListener(new SimpleTimer.OnEndListener() {
            @Override
            public void onEnd() {
                // The timestamp is taken when the timer ends and saved on the session only if the
                // event reports no error, so a failed send keeps the previous value; the external
                // callback hears about both outcomes.
                final String lastTimestamp = StringUtils.DATE_FORMAT.format(System.currentTimeMillis());
                new LoginContinueEvent(loginContinueServerCode, lastTimestamp).execute(new EventCallback() {
                    @Override
                    public void onEventResponse(EventError error) {
                        if (error == null) {
                            userContext.setLoginContinue(lastTimestamp);
                        }
                        if (loginContinueCallback != null) {
                            loginContinueCallback.onEventResponse(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Before API 23 the overlay permission is granted at install, so the check always passes
     * there.
     */
    private boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(activity);
    }

    private void stopScreenRecordService() {
        activity.stopService(new Intent(activity, ScreenRecordService.class));
        screenRecording = false;
    }

    /**
     * Throws instead of returning null, so any caller running before init fails at once.
     */
    public static WGSDK get() {
        if (instance == null) {
            throw new NullPointerException("WGSDK need init");
        }
        return instance;
    }

    public static WGSDK init(Activity activity, String gameCode, String gameSecret) {
        instance = new WGSDK(activity, gameCode, gameSecret);
        return instance;
    }

    /*
     *  Callbacks
     * */

    private static class RequestLogHandler extends Handler {
        private OnRequestListener listener;

        RequestLogHandler(OnRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                switch (msg.what) {
                    case 0:
                        listener.onRequest((String) msg.obj);
                        break;
                    case 1:
                        listener.onResponse((String) msg.obj);
                        break;
                }
            }
        }
    }

    /*
     * 以下是Public methods---------
     *
     * */

    public void addWidget() {
        // Defaults are the center_left anchor and a ratio of 12, shared by the shorter overloads.
        addWidget("center_left", 12);
    }

    public void addWidget(int ratio) {
        addWidget("center_left", ratio);
    }

    public void addWidget(String gravity) {
        addWidget(gravity, 12);
    }

    public void addWidget(String gravity, int ratio) {
        // Size and anchor are applied before the ball is shown.
        overlayController.setWidgetRatio(ratio);
        overlayController.setWidgetGravity(gravity);
        overlayController.showFloatButton();
    }


    public void clearCache() {
        cacheManager.clear();
        serverCodeCache.clear();
    }

    /**
     * Pops every back-stack entry synchronously, then detaches the overlay and shows the ball;
     * onActivityResult calls it once recording starts.
     */
    public void clearFragmentsQuickly() {
        activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        overlayController.removeRootView();
        overlayController.showFloatButton();
    }

    public void clickGuestLogin() {
        overlayController.clickGuestLogin();
    }

    public void deleteCache(Object tag) {
        cacheManager.removeEntry(tag);
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public UserSession getUserContext() {
        return userContext;
    }

    public boolean hasGuestLoginClickListener() {
        return overlayController.hasGuestLoginListener();
    }

    public boolean hasScreenRecord() {
        return showScreenRecord;
    }

    public void initialPurchaseFlow(String serverCode, String roleId, String roleName, String skuId) {
        // Defaults the billing type to "inapp".
        initialPurchaseFlow(serverCode, roleId, roleName, skuId, "inapp");
    }

    public void initialPurchaseFlow(String serverCode, String roleId, String roleName, String skuId, String billingType) {
        overlayController.purchaseItem(serverCode, roleId, roleName, skuId, billingType);
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    /**
     * Called from the overlay's onActivityResumed to retry requests stored through storeCache.
     */
    public void loadCache() {
        cacheManager.scheduleRetry();
    }

    public void logEvent(AppEvent appEvent, EventCallback callback) {
        appEvent.execute(callback);
    }

    public void logRequest(String message) {
        if (requestHandler != null) {
            requestHandler.sendMessage(requestHandler.obtainMessage(0, message));
        }
    }

    public void logResponse(String message) {
        if (requestHandler != null) {
            requestHandler.sendMessage(requestHandler.obtainMessage(1, message));
        }
    }

    public void login(String backgroundImageName, int requestCode) {
        Intent intent = new Intent(activity, WGLoginActivity.class);
        intent.putExtra(WGLoginActivity.EXTRA_BACKGROUND, backgroundImageName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Saves the account and password on the session before opening the login screen with
     * EXTRA_SIMPLE set.
     */
    public void login(String backgroundImageName, int requestCode, String account, String md5password) {
        userContext.saveLogin(LoginType.ObmeVio, account, md5password);
        Intent intent = new Intent(activity, WGLoginActivity.class);
        intent.putExtra(WGLoginActivity.EXTRA_BACKGROUND, backgroundImageName);
        intent.putExtra(WGLoginActivity.EXTRA_SIMPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public void logout() {
        userContext.logout();
    }

    public void notify(String oldId, String newId, String accessToken) {
        if (bindAccountListener != null) {
            bindAccountListener.onBindAccount(oldId, newId, accessToken);
        }
    }

    /**
     * A granted screen-capture result is passed to ScreenRecordService with the video format
     * added, and the overlay is cleared. A return from the overlay settings screen restarts the
     * flow only if the permission is now granted.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.SCREEN_RECORD && resultCode == Activity.RESULT_OK) {
            Intent service = new Intent(activity, ScreenRecordService.class);
            data.putExtra("EXTRA_VIDEO_FORMAT", videoFormat);
            service.putExtras(data);
            activity.startService(service);
            clearFragmentsQuickly();
            screenRecording = true;
            Log.d(TAG, "Start Screen Recording");
        } else if (requestCode == RequestCode.DRAW_OVER_OTHER_APPS && canDrawOverlays()) {
            startScreenRecording();
        }
    }

    /**
     * Resumes recording only when every requested permission was granted; a partial grant does
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == RequestCode.EXTERNAL_PERMISSION &&
                PermissionUtils.allGranted(grantResults)) {
            startScreenRecording();
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        overlayController.querySkuDetails(itemType, skuList, listener);
    }

    public void removeWidget() {
        overlayController.hideFloatButton();
    }

    public void setBindAccountListener(BindAccountListener listener) {
        this.bindAccountListener = listener;
    }

    public void setEnableLog(boolean value) {
        this.enableLog = value;
    }

    public void setFacebookShareUrl(String url) {
        this.facebookShareUrl = url;
    }

    public void setGuestLoginClickListener(GuestLoginClickListener listener) {
        overlayController.setGuestLoginClickListener(listener);
    }

    public void setLoginContinue(long finishSeconds) {
        loginContinueTimer.setFinishSeconds(finishSeconds);
    }

    public void setLoginContinueCallback(EventCallback callback) {
        this.loginContinueCallback = callback;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        // A Handler built with no Looper argument binds to the calling thread, so listener calls
        // arrive on the thread that set it, which needs a Looper.
        this.requestHandler = new RequestLogHandler(listener);
    }

    public void setOnTickListener(SimpleTimer.OnTickListener listener) {
        loginContinueTimer.setOnTickListener(listener);
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPurchaseCallback(BillingManager.PurchaseCallback listener) {
        overlayController.setPurchaseCallback(listener);
    }

    public void setServerCodeOfLoginContinue(String serverCode) {
        this.loginContinueServerCode = serverCode;
    }

    public void setShareClickListener(ShareClickListener listener) {
        overlayController.setShareClickListener(listener);
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void share() {
        overlayController.share();
    }

    public void showScreenRecord(boolean value) {
        this.showScreenRecord = value;
    }

    /**
     * Starts only when the session's isLoginContinueChangedToday is true; otherwise the call has
     * no effect.
     */
    public void startLoginContinueTimer() {
        if (userContext.isLoginContinueChangedToday()) {
            loginContinueTimer.start();
        }
    }

    /**
     * Stops an active recording; otherwise it asks in turn for the overlay permission, the
     * external permissions and screen capture. Outside the stop branch each path calls the
     * container fragment, so a fragment has to be showing.
     */
    public void startScreenRecording() {
        if (screenRecording) {
            stopScreenRecordService();
        } else {
            final Fragment fragment = overlayController.currentFragment();
            if (!canDrawOverlays()) {
                //若未授权则请求权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                fragment.startActivityForResult(intent, RequestCode.DRAW_OVER_OTHER_APPS);
            } else {
                // When this returns false, the flow picks up again in onRequestPermissionsResult
                // under EXTERNAL_PERMISSION.
                if (PermissionUtils.checkPermissions(activity, fragment, RequestCode.EXTERNAL_PERMISSION)) {
                    // This api requires the device's SDK >= api 21
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        Intent captureIntent = projectionManager.createScreenCaptureIntent();
                        // The capture result comes back under SCREEN_RECORD, which
                        // onActivityResult turns into a started service.
                        fragment.startActivityForResult(captureIntent, RequestCode.SCREEN_RECORD);
                    } else {
                        Toast.makeText(activity, "SDK version doesn't support!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public void stopLoginContinueTimer() {
        loginContinueTimer.stop();
    }

    public void storeCache(Request request) {
        cacheManager.store(request);
    }

    /**
     * An empty role id short-circuits to the server group itself. Otherwise the cache is checked
     * first; a miss queries the API, caches a successful code and reports an unsuccessful response
     * as an EventError carrying the response message.
     */
    public void toServerCode(final String serverGroup, final String roleId, final ApiCallback<String> callback) {
        if (TextUtils.isEmpty(roleId)) {
            callback.onSuccess(serverGroup);
        } else {
            final Pair<String, String> pair = new Pair<>(serverGroup, roleId);
            if (serverCodeCache.containsKey(pair)) {
                Log.d(TAG, "toServerCode containsKey");
                callback.onSuccess(serverCodeCache.get(pair));
            } else {
                ApiCallback<ApiResponse> lookupCallback = new ApiCallback<ApiResponse>() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        // Only successful responses are cached, so a failed lookup is retried on
                        // the next call for the same pair.
                        if (response.isSuccess()) {
                            String serverCode = response.getData().getServerCode();
                            serverCodeCache.put(pair, serverCode);
                            Log.d(TAG, "toServerCode getKey");
                            callback.onSuccess(serverCode);
                        } else {
                            callback.onFailed(new EventError(response.getMessage()));
                        }
                    }

                    @Override
                    public void onFailed(EventError t) {
                        callback.onFailed(t);
                    }
                };

                // Guest sessions use the guest endpoint and all others use the member endpoint;
                // both share the same callback.
                if (userContext.isGuest()) {
                    ApiClient.getInstance().getMemberApi().getGuestServerCode("", serverGroup, roleId).enqueue(lookupCallback);
                } else {
                    ApiClient.getInstance().getMemberApi().getServerCode("", serverGroup, roleId).enqueue(lookupCallback);
                }
            }
        }
    }
}
