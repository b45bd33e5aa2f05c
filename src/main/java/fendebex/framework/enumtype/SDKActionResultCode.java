package fendebex.framework.enumtype;

/**
 * Result codes an agent hands to its SDK action listener.
 */
public enum SDKActionResultCode {
	kSDKActionInitSuccess,
}
