package fendebex.framework.protocol;

import android.app.Activity;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;

/**
 * Base of a channel's share plugin. The agent's initSDK hands it the host activity.
 */
public abstract class FendeBexShare
{
    protected String _channelName = "";
    protected boolean _isDebugMode = false;
    protected Activity _activity = null;

    public void releaseData()
    {
        _activity = null;
    }

    public abstract String getPluginVersion();

    public abstract void share(ShareType type, HashMap<String, String> info);
}
