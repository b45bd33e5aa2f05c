/*
 * Connects the framework agent to WGSDK for the "obmevio" channel. initSDK stores the app key and
 * secret in static fields, creates the shared WGSDK handle and reports init success.
 * onActivityResultHandle turns a successful login result into user ID, name and session on _pUser,
 * sends Adjust events and installs an account-bind listener. It also forwards a share result to
 * GameJNILib. PluginIAP reads the static fields directly, so initSDK must run before any payment,
 * and most lifecycle hooks here do nothing.
 */
package sdkplugin.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dorrolin.game.GameJNILib;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.model.BindAccountListener;
import com.obmevio.android.event.ShareClickListener;

import java.util.HashMap;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.enumtype.EnumSDKType;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.OnlySDKIAP;
import fendebex.framework.protocol.FendeBexShare;
import fendebex.framework.protocol.FendeBexUser;

/**
 * Adapter for the "obmevio" channel. It keeps the WGSDK handle and keys in static fields because
 * PluginIAP reads them directly.
 */
public final class PluginAgent extends FendeBexAgent {

    /**
     * Stays null until initSDK runs. After that, both the login handling below and PluginIAP call
     * methods on it.
     */
    public static WGSDK wgsdk = null;
    /**
     * Holds the platform user ID. A successful login sets it, and a later account bind replaces
     * it.
     */
    public static String uid = null;

    /**
     * Gets strIntent_3, the same value passed to WGSDK.init.
     */
    public static String wg_AppKey = null;
    /**
     * Gets strIntent_4. PluginIAP hands it to WGSDK as the billing public key before each
     * purchase.
     */
    public static String wg_AppSecret = null;

    ///////////////////////////////////////////////////////////////////////
    //
    // interface defines in FendeBex
    //
    ///////////////////////////////////////////////////////////////////////

    @Override
    public String getSDKVersion()
    {
        return "2.2";
    }

    @Override
    public int getSDKType()
    {
        // Reports a position in EnumSDKType, not a name, so reordering that enum changes what this
        // returns.
        return EnumSDKType.kSDKType_Nearme.ordinal();
    }

    @Override
    public boolean isSupportFunction(AgentFuncType type)
    {
        // Only kAgentFuncTypeOnActivityResultHandle returns true; every other function type falls
        // through to false.
        boolean bSupport = false;
        switch(type)
        {
            case kAgentFuncTypeOnActivityResultHandle: // 支持
                bSupport = true;
                break;
        }
        return bSupport;
    }

    public PluginAgent(FendeBexUser pUser, OnlySDKIAP pIAP, FendeBexShare pShare)
    {
        super(pUser, pIAP, pShare);
        // The channel name and the self-reference are set after the base constructor runs, so they
        // overwrite any value it set.
        this._channelName = "obmevio";
        this._agent = this;
    }

    @Override
    public void release()
    {
        super.release();
    }

    @Override
    public void initSDK(String strIntent_1, String strIntent_2, String strIntent_3, String strIntent_4,
                        String strIntent_5, Activity pContext, boolean bPortriat, boolean bGiveUpBtn,
                        HashMap<String, String> extra)
    {
        super.initSDK(strIntent_1, strIntent_2, strIntent_3, strIntent_4, strIntent_5, pContext, bPortriat, bGiveUpBtn, extra);

        this.wg_AppKey = strIntent_3;
        this.wg_AppSecret = strIntent_4;
        // Runs after the base initSDK call and reads _activity; strIntent_2 and strIntent_3 are
        // the two values passed to WGSDK.
        this.wgsdk = WGSDK.init(_activity, strIntent_2, strIntent_3);
        wgsdk.setEnableLog(true);

        // Init success is reported only when a listener is set; without one, initialization still
        // finishes but nobody is told.
        if(_lisenerSDKAct != null)
            this._lisenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitSuccess,"",null);
    }

    @Override
    public void setLanguage(HashMap<String, String> extra)
    {
        super.setLanguage(extra);
    }

    @Override
    public void setDebugMode(boolean isdebug)
    {
        super.setDebugMode(isdebug);
    }

    @Override
    public void onStartHandle(HashMap<String, String> extra)
    {

    }

    @Override
    public void onRestart()
    {

    }

    @Override
    public void onResumeHandle(HashMap<String, String> extra)
    {

    }

    @Override
    public void onPauseHandle(HashMap<String, String> extra)
    {

    }

    @Override
    public void onStopBeforeSuperHandle(HashMap<String, String> extra)
    {

    }

    @Override
    public void onStopHandle(HashMap<String, String> extra)
    {

    }

    @Override
    public void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> extra)
    {
        // Only request 9001 with RESULT_OK counts as a login; any other result code for 9001 is
        // ignored. The data Intent is assumed to carry a "response" extra.
        if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
            ApiResponse response = data.getParcelableExtra("response");

            // This login event is tracked on every successful login, before any registration
            // event.
            AdjustEvent eventLogin = new AdjustEvent("bcr71d");
            Adjust.trackEvent(eventLogin);

            wgsdk.setFacebookShareUrl("https://www.facebook.com/KOF.world.twhk/");

            wgsdk.setShareClickListener(new ShareClickListener() {
                @Override
                public void onClick() {
                }
            });

            uid = response.getData().getPlatformUid();
            String type = response.getData().getType();
            boolean existThisGame = response.getData().isPlayedGame();
            boolean firstLogin = response.getData().isFirstLogin();
            String accessToken = response.getData().getAccessToken();

            // The user name is set to the account type string returned by WGSDK, such as "Guest".
            _pUser._strCurUserID = uid;
            _pUser._strCurUserName = type;

            // Guest and non-guest sessions differ only in where the "#_#" marker goes. For token
            // "abc", a guest gets "#_#abc" and any other type gets "abc#_#".
            if (type.equals("Guest"))
            {
                _pUser._strSessionID = "#_#" + accessToken;

                // A user who has not played this game yet counts as a new registration.
                if(!existThisGame)
                {
                    AdjustEvent eventRegUser = new AdjustEvent("83bxm7");
                    Adjust.trackEvent(eventRegUser);
                }

            }
            else
            {
                _pUser._strSessionID = accessToken + "#_#";

                if(!existThisGame)
                {
                    AdjustEvent eventRegUser = new AdjustEvent("83bxm7");
                    Adjust.trackEvent(eventRegUser);
                }

            }

            // A first login of a user who has not played this game is tracked above already.
            if(firstLogin && existThisGame)
            {
                AdjustEvent eventRegUser = new AdjustEvent("83bxm7");
                Adjust.trackEvent(eventRegUser);
            }

            // Login state is set before the listener is told, so code run by kLoginSuccess already
            // sees the user as logged in.
            _pUser.SetLoginState(true);
            _pUser.getActionListener().onUserActionResult(UserActionResultCode.kLoginSuccess, "", null);

            wgsdk.addWidget(24);


            //設定切換帳號
            wgsdk.setBindAccountListener(new BindAccountListener() {
                @Override
                public void onBindAccount(String oldId, String newId, String accessToken) {
                    uid = newId;
                    _pUser._strCurUserID = newId;
                    _pUser._strSessionID = accessToken + "#_#";
                    _pUser._strCurUserName = "ObmeVio";
                    _pUser.SetLoginState(true);

                    // This is the only path here that passes a non-null info map to the user
                    // listener.
                    HashMap<String, String> info = new HashMap<String, String>();
                    info.put("UID", _pUser._strCurUserID);
                    info.put("TOKEN", _pUser._strSessionID);
                    _pUser.getActionListener().onUserActionResult(UserActionResultCode.kLoginNoNeed, "", info);
                }
            });


        } else if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            // Facebook Share callback
            GameJNILib.OnSDKShareCallBack("facebook");
        }
    }

    @Override
    public void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> extra)
    {

    }

    @Override
    public void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> extra)
    {

    }

    @Override
    public void onNewIntentHandle(Intent intent)
    {

    }

    @Override
    public void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults, HashMap<String, String> extra)
    {

    }

    @Override
    public void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> extra)
    {

    }
}
