/*
 * Implements the channel interface for builds without a channel SDK: most actions do nothing and
 * queries return fixed values, except the channel id, which comes from GameApp.
 */
package com.dorrolin.game;

import android.app.Activity;

public class DefaultPlatform implements ChannelPlatformInterface {
	
	/**
	 * Starts false and is never set true here; logoutPlatform and loginGameCallback both clear it,
	 * so isLogined always answers false.
	 */
	private boolean isLogin = false;
	
	/**
	 * The activity argument is not kept.
	 */
	public DefaultPlatform(Activity act){
	}
	
	public boolean isLogined() {
		return isLogin;
	}
	
	public boolean isGuest() {
		return false;
	}

	public void login(String type) {
	}
	
	public void doLogin(){
		//TODO:执行登录,for sub class  
	}

	public void loginQQorWeixin(int qq_weixin) {
	}

	public void changeAccount() {
	}

	public String getSessionId() {
		return "";
	}

	public void guestRegister() {
	}

	public String getUserName() {
		return "";
	}

	public String getUserID() {
		return "";
	}

	public void enterPlatformCenter() {
	}

	public void enterPlatformForum() {
	}

	/**
	 * Center, forum and feedback are reported as present; the matching enter methods do nothing.
	 */
	public boolean hasPlatformCenter() {
		return true;
	}

	public boolean hasPlatformForum() {
		return true;
	}
	
	public boolean hasFeedback() {
		return true;
	}

	public String getPlatformCenterName() {
		return "default text";
	}

	public String getPlatformForumName() {
		return "default text";
	}

	public void enterPlatformFeedback() {
		
	}

	public String getPlatformFeedbackName() {
		return "问题反馈";
	}

    public String getPlatformID() {
        return "addefault";
    }

    public String getChannelID() {
    	return GameApp.getApp().getChannelId();
    }

    public String getPlatformHockeyAppID() {
        return ChannelPlatformConstant.HOCKEYID_NONE;
    }

	/**
	 * Returns 0 for any input and starts no payment.
	 */
	public int purchase(String orderNo, final int rmbVal,
			final String productID, final int productAmount,
			final float N10000price, final int paySDKID,
			final String roleName, final String levelName,
			final String rate, final String orderid){
		return 0;
    }

	public void enterService(String serviceName, String roleID, String roleName) {
	}

	@Override
	public void release() {
	}
	
	public void setValues(String str){		
	}
	
	public void logoutPlatform(){
		isLogin = false;
	}
	
	public void loginGameCallback(){
		isLogin = false;
	}

	public void postinitializeGame() {
		
	}

	@Override
	public void submitExtendDataToSDK(int roleID, String roleName,
			int roleLevel, int serverID, String serverName, String gameFlowType) {
		
	}

	@Override
	public void sdkShare(String shareType) {
		//TODO:实现分享
	}

	@Override
	public int getPlatformName() {
		return ChannelPlatformConstant.SDK_NONE;
	}

	@Override
	public String getSDKVersion() {
		// TODO SDK版本号
		return "";
	}

	@Override
	public void showPauseScreen() {
		//TODO：暂停时的展示内容
	}

	@Override
	public boolean showExitScreen() {
		//TODO 退出时展示内容
		return false;
	}

	/**
	 * Only FEATURE_SWITCH_ACCOUNT (1) yields true; for example FEATURE_FAQ (4) falls to default
	 * and yields false.
	 */
	@Override
	public boolean supportFeature(int featureID) {
		boolean ret = false;
		switch(featureID){
		case ChannelPlatformConstant.FEATURE_SWITCH_ACCOUNT:
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}
	
    
}
