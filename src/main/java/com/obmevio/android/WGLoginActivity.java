/*
 * Hosts the SDK login screen and runs each sign-in path: account registration or login, guest
 * creation or login, Google and Facebook. Most paths end in one shared success callback that saves
 * tokens, adjusts the response and returns it to the caller as the activity result. Fragments
 * report user actions through the auth-button listener methods, which record mode, platform,
 * account and password in fields that the callbacks read later, so those fields are set before
 * each request is enqueued. When permitted, a last-known location is turned into address text by a
 * service and sent with member and social logins; until that arrives, an empty string is sent.
 */
package com.obmevio.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.ResultReceiver;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.auth.model.FacebookAuth;
import com.obmevio.android.auth.model.GoogleAuth;
import com.obmevio.android.auth.model.LoginType;
import com.obmevio.android.auth.model.UserSession;
import com.obmevio.android.auth.service.FetchAddressIntentService;
import com.obmevio.android.auth.ui.BaseAuthFragment;
import com.obmevio.android.auth.ui.LoginFragment;
import com.obmevio.android.auth.ui.QuickLoginFragment;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.FileUtils;
import com.obmevio.android.utility.PermissionUtils;
import com.obmevio.android.utility.RecoverCardRenderer;
import com.obmevio.android.utility.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WGLoginActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, BaseAuthFragment.OnAuthButtonActionListener {

    public static final String EXTRA_BACKGROUND = "background";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_SIMPLE = "simple";

    /**
     * Receives the address result from the lookup service; only an OK result replaces
     * receivedData, so a failed lookup leaves the earlier value, at first empty.
     */
    private class LoginResultReceiver extends ResultReceiver {
        LoginResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == Activity.RESULT_OK)
                receivedData = resultData.getString(FetchAddressIntentService.RESULT_DATA_KEY);
        }
    }

    private UserSession userContext;
    private GoogleAuth googleSignIn;
    private DialogHelper loadingDialog;
    private Bitmap vendorBackground;
    private Bitmap screenshotBitmap;
    private boolean resolvingError = false;
    /**
     * Set while a guest-creation request is in flight so repeated quick-login taps are ignored; it
     * is cleared only on failure, since success leads to the screenshot dialog.
     */
    private boolean guestLoginPending;

    private final String deviceModel = Build.MODEL;
    /**
     * 0 means register then log in, 1 means member login and 2 means guest login, as dispatched in
     * onLogin; the social paths also set 0.
     */
    private int loginMode;
    private LoginType loginPlatform;
    private String loginAccount;
    private String loginPassword;
    /**
     * Address text from the lookup service, sent with member and social logins.
     */
    private String receivedData = "";

    /**
     * Social sign-ins record an empty password and send the provider token to the server instead.
     */
    private GoogleAuth.SignInCallback googleSignInListener = new GoogleAuth.SignInCallback() {
        @Override
        public void onSignInSucceeded(String account, String token) {
            showLoading();
            loginMode = 0;
            loginPlatform = LoginType.Google;
            loginAccount = account;
            loginPassword = "";
            ApiClient.getInstance().getMemberApi().socialLogin("google", token, loginAccount, deviceModel, receivedData).enqueue(loginSuccessCallback);
        }

        @Override
        public void onSignInFailed() {
            hideLoading();
        }
        
    };

    private FacebookAuth.FacebookAuthCallback facebookCallback = new FacebookAuth.FacebookAuthCallback() {
        @Override
        public void onLoginSuccess(LoginResult result) {
            showLoading();
            // Only the profile fetch starts here; the server login begins in onProfileLoaded once
            // the email and token are known.
            userContext.getFacebookAuth().fetchProfile();
        }

        @Override
        public void onCancelled() {
            hideLoading();
        }

        @Override
        public void onError(FacebookException error) {
            hideLoading();
            showError(error.getMessage());
        }

        @Override
        public void onProfileLoaded(String email, String token) {
            loginMode = 0;
            loginPlatform = LoginType.Facebook;
            loginAccount = email;
            loginPassword = "";
            ApiClient.getInstance().getMemberApi().socialLogin("facebook", token, loginAccount, deviceModel, receivedData).enqueue(loginSuccessCallback);
        }
    };
    
    /**
     * Second step of registration in mode 0: once register succeeds, it logs in with the same
     * account and the already hashed password and ends in loginSuccessCallback.
     */
    private ApiCallback<ApiResponse> passwordCheckCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            ApiClient.getInstance().getMemberApi().login(loginAccount, loginPassword, deviceModel, receivedData).enqueue(loginSuccessCallback);
        }

        @Override
        public void onFailed(EventError error) {
            hideLoading();
            showError(error.getMessage());
        }
    };

    /**
     * Shared finish for every server login: tokens and credentials are saved before the response
     * is altered, then the response is returned to the caller as the result extra and the activity
     * closes.
     */
    private ApiCallback<ApiResponse> loginSuccessCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            hideLoading();
            userContext.saveTokens(response.getData().getAccessToken(), response.getData().getRefreshToken(), response.getData().getAccessTokenExpired())
                    .saveLogin(loginPlatform, loginAccount, loginPassword);
            // Guest responses are marked as played and not first login, and they carry the stored
            // guest account and password in the uid and access-token fields, read back from
            // userContext after saveLogin.
            if (loginPlatform == LoginType.Guest) {
                response.getData().setPlayedGame(true);
                response.getData().setFirstLogin(false);
                response.getData().setPlatformUid(userContext.getAccount());
                response.getData().setAccessToken(userContext.getPassword());
            } else if (loginPlatform == LoginType.ObmeVio) {
                // Only a fresh registration in mode 0 is marked as a first login with no game
                // played; a plain member login keeps the server's flags.
                if (loginMode == 0) {
                    response.getData().setPlayedGame(false);
                    response.getData().setFirstLogin(true);
                }
            }
            // The response type is the platform recorded when the request was started.
            response.getData().setType(loginPlatform.toString());
            WGSDK.get().startLoginContinueTimer();
            // The launching intent is reused as the result, so it keeps its original extras, such
            // as the background path.
            Intent intent = getIntent();
            intent.putExtra(EXTRA_RESPONSE, response);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailed(EventError error) {
            hideLoading();
            showError(error.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userContext = WGSDK.get().getUserContext();
        initHelpers();
        // Runs only on first creation: after recreation the fragment manager restores the shown
        // fragment, and no new location lookup starts.
        if (savedInstanceState == null) {
            showLoginScreen();
            // When the check passes, the lookup starts at once; otherwise it waits for a LOCATION
            // permission result in onRequestPermissionsResult.
            if (PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, RequestCode.LOCATION))
                requestLastLocation();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = PermissionUtils.isGranted(grantResults);
        // The activity closes whether or not access was granted; the screenshot is written to the
        // picture directory only when it was granted.
        if (requestCode == RequestCode.EXTERNAL_PERMISSION) {
            if (granted)
                saveScreenshot(FileUtils.getPictureDir(this));
            finish();
        } else if (requestCode == RequestCode.LOCATION) {
            if (granted)
                requestLastLocation();
        }
    }

    private LoginResultReceiver addressReceiver;

    private void requestLastLocation() {
        // A new receiver is made for each request, with a Handler on the calling thread, so
        // receivedData is written on that thread.
        addressReceiver = new LoginResultReceiver(new Handler());
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // The lookup runs only when a Geocoder backend exists on the device; otherwise
                // receivedData stays as it was.
                if (Geocoder.isPresent()) {
                    startAddressLookup(location);
                }
            }
        });
    }

    private void startAddressLookup(Location location) {
        // The service reports back through addressReceiver, which requestLastLocation creates
        // before this runs.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(FetchAddressIntentService.RECEIVER, addressReceiver);
        intent.putExtra(FetchAddressIntentService.LOCATION_DATA_EXTRA, location);
        startService(intent);
    }

    private void initHelpers() {
        loadingDialog = new DialogHelper(this);
        // The background loaded from the asset path in EXTRA_BACKGROUND is kept because the
        // recover card drawn for new guests reuses it.
        loadVendorBackground(getIntent().getStringExtra(EXTRA_BACKGROUND));
        googleSignIn = userContext.getGoogleAuth();
    }

    private void showLoading() {
        loadingDialog.showLoading();
    }

    private void hideLoading() {
        loadingDialog.hideLoading();
    }

    private void showError(String message) {
        loadingDialog.showAlert(message);
    }

    private void showMessage(String message, DialogInterface.OnClickListener listener) {
        loadingDialog.showAlert(message, listener);
    }

    private void showLoginScreen() {
        // Simple mode forces the account login form and passes the flag on in its arguments;
        // otherwise LoginFragment is shown when userContext reports a login and QuickLoginFragment
        // when it does not.
        if (getIntent().hasExtra(WGLoginActivity.EXTRA_SIMPLE) && getIntent().getBooleanExtra(WGLoginActivity.EXTRA_SIMPLE, false)) {
            Fragment fragment = new LoginFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(EXTRA_SIMPLE, true);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.wg_fragment_container, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.wg_fragment_container, userContext.isLoggedIn() ? new LoginFragment() : new QuickLoginFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than Google sign-in and error resolution is passed to the
        // Facebook auth to handle.
        if (requestCode == RequestCode.GOOGLE_SIGN_IN) {
            googleSignIn.handleSignInResult(data, googleSignInListener);
        } else if (requestCode == RequestCode.RESOLVE_ERROR) {
            resolvingError = false;
        } else {
            userContext.getFacebookAuth().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only pops fragments; with an empty back stack it is ignored, so back cannot close
        // the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.onBackPressed();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The flag blocks a second resolution or dialog while one is open; it is cleared in
        // onActivityResult with RESOLVE_ERROR or when the dialog button is pressed.
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    result.startResolutionForResult(this, RequestCode.RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the Google client is told to
                    // connect again instead.
                    googleSignIn.getClient().connect();
                }
            } else {
                resolvingError = true;
                showMessage(result.getErrorMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resolvingError = false;
                    }
                });
            }
        }
    }

    private void saveScreenshot(String screenshotPath) {
        long startTime = System.currentTimeMillis();
        // The file name is the current time formatted by StringUtils.FILE_FORMAT plus ".png",
        // inside the given directory.
        File img = new File(screenshotPath, StringUtils.FILE_FORMAT.format(System.currentTimeMillis()) + ".png");
        try {
            FileOutputStream out = new FileOutputStream(img);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.d(WGSDK.TAG, "Image file: " + img.getAbsolutePath());
            // tell android media scanner to scan for new image
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{img.getAbsolutePath()}, null, null);
        } catch (IOException e) {
            // Write failures are only logged, so callers carry on as if the save had worked.
            e.printStackTrace();
        }
        Log.d(WGSDK.TAG, "saveImageFile:" + (System.currentTimeMillis() - startTime));
    }

    private void loadVendorBackground(String imagePath) {
        ImageView imageView = findViewById(R.id.wg_vendor_bg);
        vendorBackground = RecoverCardRenderer.loadAssetBitmap(this, imagePath);
        imageView.setImageBitmap(vendorBackground);
    }

    /**
     * Shown after a guest is created; the dialog cannot be cancelled, so confirming is the only
     * way forward.
     */
    private void showSaveScreenshotDialog(final ApiResponse response) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.wgstring_screenshot_recover_password_title)
                .setMessage(R.string.wgstring_screenshot_recover_password_message)
                .setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is set before the card is drawn and saved, so it is already
                        // in place if saving throws and the activity is closed later.
                        Intent intent = getIntent();
                        intent.putExtra(WGLoginActivity.EXTRA_RESPONSE, response);
                        setResult(Activity.RESULT_OK, intent);
                        // The type comes from the login type stored in userContext, because quick
                        // login never sets loginPlatform.
                        response.getData().setType(userContext.getLoginType().toString());
                        screenshotBitmap = RecoverCardRenderer.drawRecoverCard(WGLoginActivity.this, vendorBackground);
                        try {
                            String path = FileUtils.getStorageDir(WGLoginActivity.this);
                            saveScreenshot(path);
                            finish();
                        }
                        catch (Exception ex) {
                            Log.d(WGSDK.TAG, "Need Permission");
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onLogin(int mode, LoginType type, String account, String password) {
        // Only registration in mode 0 checks the account and password format before any request is
        // sent.
        if (mode == 0) {
            if (!StringUtils.validAccount(account)) {
                showError(getString(R.string.wgstring_account_error));
                return;
            }
            if (!StringUtils.validPassword(password)) {
                showError(getString(R.string.wgstring_password_error));
                return;
            }
        }
        showLoading();
        loginMode = mode;
        loginPlatform = type;
        loginAccount = account;
        // Guest passwords are kept as given and the others are hashed once with MD5; in mode 2 the
        // request hashes the raw guest password itself, while loginPassword keeps it unhashed for
        // saveLogin.
        loginPassword = (type == LoginType.Guest ? password : StringUtils.md5(password));
        switch (mode) {
            case 0:
                ApiClient.getInstance().getMemberApi().register(account, loginPassword).enqueue(passwordCheckCallback);
                break;
            case 1:
                ApiClient.getInstance().getMemberApi().login(account, loginPassword, deviceModel, receivedData).enqueue(loginSuccessCallback);
                break;
            case 2:
                ApiClient.getInstance().getGuestApi().login(account, StringUtils.md5(password)).enqueue(loginSuccessCallback);
                break;
        }
    }

    @Override
    public void onQuickLogin() {
        // When the host supplies a guest-login listener, it takes over quick login completely: the
        // listener is called and this activity closes without setting a result.
        if (WGSDK.get().hasGuestLoginClickListener()) {
            WGSDK.get().clickGuestLogin();
            finish();
            return;
        }
        if (guestLoginPending)
            return;
        guestLoginPending = true;
        showLoading();
        // Creates a new guest on the server. Success saves the guest id and password, fills the
        // response as a first-login guest and passes it to the screenshot dialog instead of
        // loginSuccessCallback, so no tokens are saved on this path.
        ApiClient.getInstance().getGuestApi().create().enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                userContext.saveLogin(LoginType.Guest, response.getData().getGuestId(), response.getData().getPassword());
                response.getData().setPlayedGame(false);
                response.getData().setFirstLogin(true);
                response.getData().setPlatformUid(userContext.getAccount());
                response.getData().setAccessToken(userContext.getPassword());
                showSaveScreenshotDialog(response);
            }

            @Override
            public void onFailed(EventError error) {
                guestLoginPending = false;
                hideLoading();
                showError(error.getMessage());
            }
        });
    }

    @Override
    public void onSwitchAccount() {
        // Logs in again with the credentials stored for the last login type; Google and Facebook
        // restart their own sign-in flows.
        switch (userContext.getLoginType()) {
            case Guest:
                if (WGSDK.get().hasGuestLoginClickListener()) {
                    WGSDK.get().clickGuestLogin();
                    finish();
                    return;
                }
                // The guest switch goes through onLogin in mode 2, which skips format checks and
                // hashes the stored password only for the request.
                onLogin(2, LoginType.Guest, userContext.getAccount(), userContext.getPassword());
                break;
            case ObmeVio:
                showLoading();
                loginMode = 1;
                loginPlatform = LoginType.ObmeVio;
                loginAccount = userContext.getAccount();
                // The stored member password is sent as it is, with no further hashing, unlike the
                // path through onLogin.
                loginPassword = userContext.getPassword();
                ApiClient.getInstance().getMemberApi().login(loginAccount, loginPassword, deviceModel, receivedData).enqueue(loginSuccessCallback);
                break;
            case Google:
                onLoginTypeSelected(LoginType.Google);
                break;
            case Facebook:
                onLoginTypeSelected(LoginType.Facebook);
                break;
        }
    }

    @Override
    public void onLoginTypeSelected(LoginType type) {
        switch (type) {
            case Google:
                // Google sign-in returns through onActivityResult with GOOGLE_SIGN_IN, which
                // passes the data to googleSignInListener.
                startActivityForResult(googleSignIn.getSignInIntent(), RequestCode.GOOGLE_SIGN_IN);
                break;
            case Facebook:
                FacebookAuth facebookAuth = userContext.getFacebookAuth();
                // An existing Facebook session skips the login UI and fetches the profile
                // directly; both branches report to facebookCallback.
                if (facebookAuth.isLoggedIn()) {
                    showLoading();
                    facebookAuth.fetchProfile(facebookCallback);
                } else {
                    facebookAuth.logIn(this, facebookCallback);
                }
                break;
        }
    }
}
