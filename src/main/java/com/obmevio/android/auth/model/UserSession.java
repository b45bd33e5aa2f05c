/*
 * Holds the current user's login type, account, password, zone, phone, tokens and last-login date,
 * mirroring each value in a field backed by a SecurePreferences file. The constructor loads every
 * field with defaults of "" or 0, so on a fresh store the type resolves to Unknow and isLoggedIn
 * is false. Save methods update the fields first and then persist them with apply(), so getters
 * see new values immediately. logout signs out through lazily created Google and Facebook helpers,
 * wipes the fields and the preferences file, then clears the SDK cache.
 */
package com.obmevio.android.auth.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

/**
 * This class keeps session information for the current user.
 */
public class UserSession {
    private SharedPreferences preferences;
    private LoginType loginType;

    private String account;
    private String password;

    private String zone;
    private String phone;

    private String accessToken;
    private long accessTokenExpired;
    private String refreshToken;

    // Formatted date of the last recorded login, compared with today's date.
    private String loginContinue;

    private Context context;

    private GoogleAuth googleAuth;
    private FacebookAuth facebookAuth;

    public UserSession(Context context) {
        this.context = context;

        preferences = new SecurePreferences(context, "PREFS_PASSWORD_PLACEHOLDER", "wg_user_prefs.xml");
        // Stored as the enum's integer code; the default 0 and any unknown code both map to
        // Unknow.
        loginType = LoginType.fromCode(preferences.getInt("USER_LOGIN_TYPE_KEY", 0));
        account = preferences.getString("USER_ACCOUNT_KEY", "");
        password = preferences.getString("USER_PASSWORD_KEY", "");
        zone = preferences.getString("USER_ZONE_KEY", "");
        phone = preferences.getString("USER_PHONE_KEY", "");
        accessToken = preferences.getString("ACCESS_TOKEN_KEY", "");
        refreshToken = preferences.getString("REFRESH_TOKEN_KEY", "");
        accessTokenExpired = preferences.getLong("ACCESS_TOKEN_EXPIRED_KEY", 0);
        // Holds a date string in StringUtils.DATE_FORMAT, compared against today's date by
        // isLoginContinueChangedToday.
        loginContinue = preferences.getString("LOGIN_CONTINUE_KEY", "");
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * A change of either login type or account counts as a new user, so cached data is cleared
     * before the new values are written.
     */
    public UserSession saveLogin(LoginType loginType, String account, String password) {
        // Clear the cache if the account is changed
        if (this.loginType != loginType || !this.account.equals(account)) {
            WGSDK.get().clearCache();
        }

        this.loginType = loginType;
        this.account = account;
        this.password = password;
        // Emptying the date makes isLoginContinueChangedToday return true for a registered account
        // until setLoginContinue records today.
        this.loginContinue = "";

        preferences.edit()
                .putInt("USER_LOGIN_TYPE_KEY", loginType.getCode())
                .putString("USER_ACCOUNT_KEY", account)
                .putString("USER_PASSWORD_KEY", password)
                .putString("LOGIN_CONTINUE_KEY", loginContinue)
                .apply();

        return this;
    }

    public UserSession saveTokens(String accessToken, String refreshToken, long expires) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        // The expiry is stored as absolute epoch seconds. For example, if now is 1,000,000 s and
        // expires is 3600, the stored value is 1,003,600.
        this.accessTokenExpired = (System.currentTimeMillis() / 1000L) + expires;

        preferences.edit()
                .putString("ACCESS_TOKEN_KEY", accessToken)
                .putString("REFRESH_TOKEN_KEY", refreshToken)
                .putLong("ACCESS_TOKEN_EXPIRED_KEY", accessTokenExpired)
                .apply();

        return this;
    }

    public void saveZoneAndPhone(String zone, String phone) {
        this.zone = zone;
        this.phone = phone;

        preferences.edit()
                .putString("USER_ZONE_KEY", zone)
                .putString("USER_PHONE_KEY", phone)
                .apply();
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getZone() {
        return zone;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean hasAccessToken() {
        return accessToken != null && !accessToken.isEmpty();
    }

    public boolean isAccessTokenExpired() {
        // The comparison is strict, so the token counts as valid through its final second. After
        // reset the value is 0, so it always reads as expired.
        return ((System.currentTimeMillis() / 1000L) > accessTokenExpired);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isLoggedIn() {
        // Guest counts as logged in; only Unknow does not.
        return loginType != LoginType.Unknow;
    }

    public boolean isGuest() {
        return loginType == LoginType.Guest;
    }

    public boolean isGoogleOrFacebook() {
        return loginType == LoginType.Google || loginType == LoginType.Facebook;
    }

    public boolean isRegisteredAccount() {
        return loginType == LoginType.ObmeVio ||
                isGoogleOrFacebook();
    }

    public boolean isLoginContinueChanged(String loginContinue) {
        // Always false for Guest and Unknow. For registered types, any difference from the stored
        // date, including the empty string left by saveLogin or reset, counts as changed.
        return isRegisteredAccount() && !loginContinue.equals(this.loginContinue);
    }

    public boolean isLoginContinueChangedToday() {
        String now = StringUtils.DATE_FORMAT.format(System.currentTimeMillis());
        return isLoginContinueChanged(now);
    }

    public void setLoginContinue(String loginContinue) {
        this.loginContinue = loginContinue;

        preferences.edit().putString("LOGIN_CONTINUE_KEY", loginContinue).apply();
    }

    public GoogleAuth getGoogleAuth() {
        // Created on first use with the session's context, and kept for later calls.
        if (googleAuth == null) {
            googleAuth = new GoogleAuth(context);
        }
        return googleAuth;
    }

    public FacebookAuth getFacebookAuth() {
        if (facebookAuth == null) {
            facebookAuth = new FacebookAuth();
        }
        return facebookAuth;
    }

    public void logout() {
        // Both sign-outs are requested even if the user never used either provider, which builds
        // the helpers when needed. Google's sign-out completes asynchronously after its client
        // connects.
        getGoogleAuth().signOut();
        getFacebookAuth().logOut();

        // Fields and preferences are reset before the cache is cleared, so nothing that reads the
        // session during cache clearing sees the old user.
        reset();

        WGSDK.get().clearCache();
    }

    private void reset() {
        loginType = LoginType.Unknow;
        account = "";
        password = "";
        zone = "";
        phone = "";
        accessToken = "";
        refreshToken = "";
        accessTokenExpired = 0;
        loginContinue = "";

        // Removes every key in this preferences file.
        preferences.edit().clear().apply();
    }

    public String getAccountDisplayName() {
        String displayName;

        switch (loginType) {
            case ObmeVio:
                displayName = context.getString(R.string.wgstring_account_wg);
                break;
            case Google:
                displayName = context.getString(R.string.wgstring_account_google);
                break;
            case Facebook:
                displayName = context.getString(R.string.wgstring_account_fb);
                break;
            case Guest:
                displayName = context.getString(R.string.wgstring_account_guest);
                break;
            // Unknow falls through to the default string.
            default:
                displayName = context.getString(R.string.wgstring_account_unknow);
        }

        return displayName;
    }
}
