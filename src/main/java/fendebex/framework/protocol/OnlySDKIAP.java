/*
 * Abstract base for a channel's purchase plugin, holding its channel name and debug flag;
 * subclasses supply payment and a support check.
 */
package fendebex.framework.protocol;

import java.util.HashMap;

/**
 * Base of a channel's in-app purchase plugin.
 */
public abstract class OnlySDKIAP
{
    protected String _channelName = "";
    protected boolean _isDebugMode = false;

    public void releaseData()
    {
    }

    public abstract String getPluginVersion();

    public abstract void payForProduct(HashMap<String, String> extra);

    public abstract boolean isSupportFunction();
}
