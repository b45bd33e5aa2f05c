/*
 * Abstract base for a channel's user plugin: it holds the current user's id, name and session,
 * login and float-window flags, and one listener for action results, while subclasses supply
 * login, logout, the platform screens and the event reports. Code outside the class writes the
 * user strings directly and sets the listener, and a subclass reads the listener back through
 * getActionListener to report results. releaseData clears only the two flags, leaving the user
 * strings and the listener in place.
 */
package fendebex.framework.protocol;

import android.view.KeyEvent;

import java.util.HashMap;

import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.enumtype.UserFunctionType;

/**
 * Base of a channel's user plugin: login and the game-state events. The agent fills in the
 * current user (id, name, session) when the channel's login ends, and the loader reads them.
 */
public abstract class FendeBexUser
{
    /**
     * Receives the results of the user's actions (login).
     */
    public interface UserActionListener
    {
        /**
         * Called with a result code, a message and a string map; the map's keys depend on the
         * subclass that builds it.
         */
        void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info);
    }

    /**
     * Public and written directly from outside, so they hold whatever was last assigned; each
     * starts as an empty string, not null.
     */
    public String _strCurUserID = "";
    public String _strCurUserName = "";
    public String _strSessionID = "";

    protected String _channelName = "";
    protected boolean _isDebugMode = false;
    protected boolean _isLogin = false;
    protected boolean _isOpenedFloatWnd = false;

    /**
     * Null until setActionListener is called, so a subclass must expect no listener.
     */
    private UserActionListener _listenerUserAct = null;

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void setActionListener(UserActionListener listener)
    {
        _listenerUserAct = listener;
    }

    public UserActionListener getActionListener()
    {
        return _listenerUserAct;
    }

    public void SetLoginState(boolean isLogin)
    {
        _isLogin = isLogin;
    }

    /**
     * Clears the flags but not the user id, name, session or listener, so those outlive a release.
     */
    public void releaseData()
    {
        _isLogin = false;
        _isOpenedFloatWnd = false;
    }

    public abstract String getPluginVersion();

    public abstract void login(HashMap<String, String> info);

    public abstract void logout(HashMap<String, String> info);

    public abstract void switchAccount(HashMap<String, String> info);

    public abstract void showPauseScreen(HashMap<String, String> info);

    public abstract void showExitScreen(HashMap<String, String> info);

    public abstract boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event, HashMap<String, String> info);

    public abstract String getUserName();

    public abstract void submitExtendDataToSDK(HashMap<String, String> info);

    public abstract void openSDKFloatWnd(HashMap<String, String> info);

    public abstract void enterPlatformCenter(HashMap<String, String> info);

    public abstract void enterPlatformForum(HashMap<String, String> info);

    public abstract void enterPlatformFeedback(HashMap<String, String> info);

    public abstract void enterService(HashMap<String, String> info);

    public abstract void doAntiAddictionQuery(HashMap<String, String> info);

    public abstract void doRealNameRegister(HashMap<String, String> info);

    public abstract void doGuestRegister(HashMap<String, String> info);

    public abstract boolean isSupportFunction(UserFunctionType type);
}
