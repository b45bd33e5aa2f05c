/*
 * Declares what the game expects from a channel SDK adapter: login and account state, entry points
 * for platform center, forum and feedback, payment, sharing, identification, and pause and exit
 * screens. DefaultPlatform implements it with fixed answers.
 */
package com.dorrolin.game;

public interface ChannelPlatformInterface {
	
	public boolean isLogined();
	public boolean isGuest();
	public void login(String type);
	public void doLogin();	//实际的登录方法，用于子类重载
	public void loginQQorWeixin(int type);
	public void changeAccount();
	public String getSessionId();
	public void guestRegister();
	public String getUserName();
	public String getUserID();
	
	public void postinitializeGame();
	
	public void submitExtendDataToSDK(int roleID, String roleName, int roleLevel,
			int serverID, String serverName, String gameFlowType);
	
	public void enterPlatformCenter();
	public void enterPlatformForum();
	public boolean hasPlatformCenter();
	public boolean hasPlatformForum();
	public String getPlatformCenterName();
	public String getPlatformForumName();
	public void enterPlatformFeedback();
	public boolean hasFeedback();
	public String getPlatformFeedbackName();
	
	public void enterService(String serviceName, String roleID, String roleName);
	
    public String getPlatformID();
    public String getChannelID();
    public String getPlatformHockeyAppID();
    /**
     * DefaultPlatform returns 0 and ignores all ten arguments.
     */
    public int purchase(String orderNo, int rmb, String productID,
			int productAmount, float N10000price, int paySDKID,
			String endDate, String extra4, String extra5, String extra6);
    
    public void release();//释放资源
    public void setValues(String str);//传值
    public void logoutPlatform();
    
    public void loginGameCallback();//C++调用登录回调
    public void sdkShare(String jsonString);//分享
    
    //查询sdk信息
    public int getPlatformName();
    public String getSDKVersion();
    
    public void showPauseScreen();
    public boolean showExitScreen();
    /**
     * featureID takes the FEATURE_ ids from ChannelPlatformConstant, as DefaultPlatform's switch
     * shows.
     */
    public boolean supportFeature(int featureID);
    
}
