/*
 * Holds shared constants for the channel layer: orientation and debug flags, SDK ids returned by
 * getPlatformName, per-channel crash-report ids, login and payment status codes, and feature ids
 * tested by supportFeature.
 */
package com.dorrolin.game;

public class ChannelPlatformConstant {
	
	public static final boolean DEBUG_MODE= false;//是否调试状态
	public static final boolean IS_LANDSCAPE= true;
	public static final boolean IS_BG_TRANSPARENT= false;
	/**
	 * These are channel SDK ids, and DefaultPlatform reports SDK_NONE. The values are not in
	 * declaration order, and SDK_CK_LENOVO and SDK_CK_GFAN both equal 8, so compared by value they
	 * match each other.
	 */
	public static final int SDK_NONE= 0;
	public static final int SDK_91= 1;
	public static final int SDK_DJ= 4;
	public static final int SDK_QH= 3;
	public static final int SDK_UC= 2;
	public static final int SDK_XM= 5;
	public static final int SDK_TIGER= 7;
	public static final int SDK_CK_LENOVO = 8;
	public static final int  SDK_CK_GFAN = 8;
	public static final int SDK_NEARME= 9;
	public static final int SDK_WDJ= 10;
	
	public static final int SDK_DK= 6;
	public static final int SDK_MOBILE= 14;
	public static final int SDK_EFUN = 12;
	public static final int SDK_UNICOM= 11;
	
	public static final int SDK_KENO= 13; //科诺
	
	public static final int SDK_ANZHI = 15; //安智渠道
	public static final int SDK_LENOVO = 16; //联想渠道
	public static final int SDK_ANZHI2 = 17;//安智2渠道
	public static final int SDK_LEMON = 18; //柠檬渠道
	public static final int SDK_KUWO = 19;
	public static final int SDK_TENCENT = 20; //腾讯渠道
	public static final int SDK_LINYOU = 21; //临游渠道
	
	
	
	public static final int AUTO_LOGIN= 256;

    
    /**
     * Per-channel ids handed out by getPlatformHockeyAppID; DefaultPlatform returns HOCKEYID_NONE.
     */
    public static final String HOCKEYID_NONE = "YOUR_HOCKEYAPP_ID_NONE";
    public static final String HOCKEYID_91 = "YOUR_HOCKEYAPP_ID_91";
    public static final String HOCKEYID_QH = "YOUR_HOCKEYAPP_ID_QH";
    public static final String HOCKEYID_DJ = "YOUR_HOCKEYAPP_ID_DJ";
    public static final String HOCKEYID_UC = "YOUR_HOCKEYAPP_ID_UC";
    public static final String HOCKEYID_WDJ = "YOUR_HOCKEYAPP_ID_WDJ";
    public static final String HOCKEYID_XM = "YOUR_HOCKEYAPP_ID_XM";
    public static final String HOCKEYID_DK = "YOUR_HOCKEYAPP_ID_DK";
    public static final String HOCKEYID_NEARME = "YOUR_HOCKEYAPP_ID_NEARME";
    public static final String HOCKEYID_CK = "YOUR_HOCKEYAPP_ID_CK";
    public static final String HOCKEYID_TIGER= "YOUR_HOCKEYAPP_ID_TIGER";
	
    
    /**
     * Login codes run from 0 to 3 and payment codes from 3 to 5, so the value 3 means LOGOUT or
     * SUCCESS depending on which group the caller reads.
     */
    public static final int LOGIN_STATUS_SUCCESS = 0	;
    public static final int LOGIN_STATUS_GUEST_SUCCESS = 1;
    public static final int LOGIN_STATUS_ERROR = 2;
    public static final int LOGIN_STATUS_LOGOUT = 3;
    
    public static final int PAY_STATUS_SUCCESS = 3;
    public static final int PAY_STATUS_SUBMITTED = 4;
    public static final int PAY_STATUS_ERROE = 5;
    
    /**
     * Feature ids for supportFeature; DefaultPlatform returns true only for
     * FEATURE_SWITCH_ACCOUNT.
     */
    public static final int FEATURE_SWITCH_ACCOUNT = 1;
    public static final int FEATURE_LIANXIKEFU = 2;
    public static final int FEATURE_MOREGAME = 3;
    public static final int FEATURE_FAQ = 4;
    
    
}
