package fendebex.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.enumtype.SDKActionResultCode;

/**
 * Base of a channel's agent plugin. The loader creates the user, IAP and share plugins, hands them
 * to the agent, registers its listeners, calls initSDK with the host activity and forwards the
 * activity's lifecycle to the on*Handle methods.
 */
public abstract class FendeBexAgent
{
    /**
     * Receives the results of the agent's SDK actions (init).
     */
    public interface SDKActionListener
    {
        void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> info);
    }

    /**
     * The agent of the loaded channel, set by the plugin's constructor.
     */
    public static FendeBexAgent _agent = null;

    protected String _channelName = "";
    protected Activity _activity = null;
    protected SDKActionListener _lisenerSDKAct = null;
    protected FendeBexUser _pUser = null;
    protected OnlySDKIAP _pIAP = null;
    protected FendeBexShare _pShare = null;

    public FendeBexAgent(FendeBexUser pUser, OnlySDKIAP pIAP, FendeBexShare pShare)
    {
        _pUser = pUser;
        _pIAP = pIAP;
        _pShare = pShare;
    }

    public void setSDKActionListener(SDKActionListener listener)
    {
        _lisenerSDKAct = listener;
    }

    public void release()
    {
        if (_pUser != null)
            _pUser.releaseData();
        if (_pIAP != null)
            _pIAP.releaseData();
        if (_pShare != null)
            _pShare.releaseData();
        _activity = null;
    }

    /**
     * Keeps the host activity for the agent and the share plugin; the channel's own keys are read
     * by the subclass.
     */
    public void initSDK(String strIntent_1, String strIntent_2, String strIntent_3, String strIntent_4,
                        String strIntent_5, Activity pContext, boolean bPortriat, boolean bGiveUpBtn,
                        HashMap<String, String> extra)
    {
        _activity = pContext;
        if (_pShare != null)
            _pShare._activity = pContext;
    }

    public void setLanguage(HashMap<String, String> extra)
    {
    }

    public void setDebugMode(boolean isdebug)
    {
        if (_pUser != null)
            _pUser._isDebugMode = isdebug;
        if (_pIAP != null)
            _pIAP._isDebugMode = isdebug;
        if (_pShare != null)
            _pShare._isDebugMode = isdebug;
    }

    public abstract String getSDKVersion();

    public abstract int getSDKType();

    public abstract boolean isSupportFunction(AgentFuncType type);

    public abstract void onStartHandle(HashMap<String, String> extra);

    public abstract void onRestart();

    public abstract void onResumeHandle(HashMap<String, String> extra);

    public abstract void onPauseHandle(HashMap<String, String> extra);

    public abstract void onStopBeforeSuperHandle(HashMap<String, String> extra);

    public abstract void onStopHandle(HashMap<String, String> extra);

    public abstract void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> extra);

    public abstract void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> extra);

    public abstract void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> extra);

    public abstract void onNewIntentHandle(Intent intent);

    public abstract void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults, HashMap<String, String> extra);

    public abstract void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> extra);
}
