/*
 * Routes calls between native game code and the ChannelPlatformInterface stored by initialize().
 * Calls such as login, purchase, account change, logout and the enter* screens are posted to the
 * application's UI thread with runOnUiThread. Queries and the other pass-throughs run on the
 * caller's thread, and every String result has null mapped to "". Results come back through the
 * on* and Pay* callbacks, which mostly queue native or GameJNILib calls onto the game thread via
 * GameApp.mView.gameThreadQueueEvent. The platform ID also chooses which URL list file the
 * server-status downloads use.
 */
package com.dorrolin.game;

import android.app.Activity;
import android.util.Log;

import com.dorrolin.update.UpdateEngineActivity;

/**
 * Static bridge between native game code and the channel platform. Every delegating method except
 * release() and showPauseScreen() needs initialize() to have run first, or it dereferences a null
 * channelPlatformInterface.
 */
public class JniProxy {

	static public Activity currentActivity = null;

	/**
	 * Set only by initialize(); every runOnUiThread post goes through it, so those methods also
	 * fail before initialize() has run.
	 */
	static private Activity application;
	static private ChannelPlatformInterface channelPlatformInterface;
	/**
	 * Read and written only through setAutoLogin() and isAutoLogin(); the autoLogin() method does
	 * not consult it.
	 */
	static private boolean autoLogin = false;

	static public boolean usePlatformExit = false;
	static public String JniStrParam = "";
	static public String JniStrSn = "";

	// 用户系统
	public static void initialize(Activity app, ChannelPlatformInterface callback) {
		application = app;
		channelPlatformInterface = callback;
	}

	public static void release() {
		// The exit event is logged first, whether or not a platform was ever set.
		FlurryManager.LogEvent("EVENT_EXIT_BY_JNIPROXYRELEASE");
		if (channelPlatformInterface != null) {
			channelPlatformInterface.release();
		}
	}

	static public boolean isLogined() {
		return channelPlatformInterface.isLogined();
	}

	static public boolean isGuest() {
		return channelPlatformInterface.isGuest();
	}

	/**
	 * Everything inside run() executes on the UI thread in order: for the "msdk" platform the
	 * native OnSelectQQOrWeixin hook fires first, then the platform login starts, and the enter
	 * button is re-enabled once channelPlatformInterface.login() returns.
	 */
	public static void login(final String logintype) {
		application.runOnUiThread(new Runnable() {
			public void run() {
				FlurryManager.LogEventOnce("EVENT_JNIPROXY_SHOWLOGIN");

				if (getPlatformID().equals("msdk")) {
					GameJNILib.OnSelectQQOrWeixin();
				}
				channelPlatformInterface.login(logintype);
				GameJNILib.enableEnterButton();
			}
		});
	}

	public static void doLogin() {
		channelPlatformInterface.doLogin();
	}

	/**
	 * Passes 1 to loginQQorWeixin, where loginWeiXin() passes 2; both take the same UI-thread path
	 * as login().
	 */
	public static void loginQQ() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				FlurryManager.LogEventOnce("EVENT_JNIPROXY_SHOWLOGIN");
				channelPlatformInterface.loginQQorWeixin(1);
			}
		});
		// This call is outside the Runnable, so it runs on the caller's thread and may happen
		// before the posted login does.
		GameJNILib.enableEnterButton();
	}

	public static void loginWeiXin() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				FlurryManager.LogEventOnce("EVENT_JNIPROXY_SHOWLOGIN");
				channelPlatformInterface.loginQQorWeixin(2);
			}
		});
		GameJNILib.enableEnterButton();
	}

	public static void autoLogin() {

	}

	public static void onSelectQQOrWeixin() {

	}

	/**
	 * A null from the platform becomes "" so native code always gets a non-null string; every
	 * String getter in this class uses the same mapping.
	 */
	static public String getSessionId() {
		String ret = channelPlatformInterface.getSessionId();
		if (ret == null)
			ret = "";
		return ret;
	}

	static public void guestRegister() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.guestRegister();
			}
		});
	}

	static public String getUserName() {
		String ret = channelPlatformInterface.getUserName();
		if (ret == null)
			ret = "";
		return ret;
	}

	static public String getUserID() {
		String ret = channelPlatformInterface.getUserID();
		if (ret == null)
			ret = "";
		return ret;
	}

	/**
	 * The returned ID drives the branches in login(), DownloadServerState() and changeAccount();
	 * an ID that matches no branch, including "", falls to the default url.lst branch.
	 */
	static public String getPlatformID() {
		String ret = channelPlatformInterface.getPlatformID();
		if (ret == null)
			ret = "";
		return ret;
	}

	/**
	 * Picks the list file from the platform ID: "msdk" gives url_tencent.lst, "ldad" or "ttap"
	 * gives url_ledo.lst, the seven IDs in the third branch give url_alliance.lst, and anything
	 * else gives url.lst. For example, "oppo" selects url_alliance.lst. The download then starts
	 * asynchronously with "downloadUrl", "serverstatus.bin" and "serverlist".
	 */
	static public void DownloadServerState() {
		String strSuffix = getPlatformID();
		if (strSuffix.equals("msdk")) {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_tencent.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
		} else if (strSuffix.equals("ldad") || strSuffix.equals("ttap")) {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_ledo.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
		} else if (strSuffix.equals("jinl") || strSuffix.equals("lnvn")
				|| strSuffix.equals("hawi") || strSuffix.equals("oppo")
				|| strSuffix.equals("viv3") || strSuffix.equals("copa")
				|| strSuffix.equals("meiz")) {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_alliance.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
		} else {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
		}
	}

	/**
	 * The account switch is posted to the UI thread, but the downloads below start at once on the
	 * calling thread, so they do not wait for the switch to finish.
	 */
	static public void changeAccount() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.changeAccount();
			}
		});

		// Uses the same branch table as DownloadServerState(), so a new platform ID must be added
		// in both places to get the same list file. Each branch also makes a second request for
		// "updatemessageUrl" into "message.bin".
		String strSuffix = getPlatformID();
		if (strSuffix.equals("msdk")) {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_tencent.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_tencent.lst",
					"updatemessageUrl", "message.bin",
					"serverlist");
		} else if (strSuffix.equals("ldad") || strSuffix.equals("ttap")) {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_ledo.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_ledo.lst",
					"updatemessageUrl", "message.bin",
					"serverlist");
		} else if (strSuffix.equals("jinl") || strSuffix.equals("lnvn")
				|| strSuffix.equals("hawi") || strSuffix.equals("oppo")
				|| strSuffix.equals("viv3") || strSuffix.equals("copa")
				|| strSuffix.equals("meiz")) {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_alliance.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url_alliance.lst",
					"updatemessageUrl", "message.bin",
					"serverlist");
		} else {
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url.lst",
					"downloadUrl", "serverstatus.bin",
					"serverlist");
			UpdateEngineActivity.DownloadOneFileByAsyn(
					"url.lst",
					"updatemessageUrl", "message.bin",
					"serverlist");
		}
	}

	// 渠道接口
	static public void purchase(String orderNo, int itemId, String itemName,
			int itemNum, float price, int serviceID, String payType,
			String roleName, String roleID, String rate) {

		// Only the first six arguments are logged; payType, roleName, roleID and rate are left
		// out.
		Log.d("91SDK",
				"Purchase: orderNo: " + orderNo + " itemId: " + itemId
						+ " itemName: " + itemName + " itemNum: " + itemNum
						+ " price: " + price + " serviceID: " + serviceID);

		// The arguments are copied into final locals so the anonymous Runnable can capture them.
		final String _orderNo = orderNo;
		final int _itemId = itemId;
		final String _itemName = itemName;
		final int _itemNum = itemNum;
		final float _price = price;
		final int _serviceID = serviceID;
		final String _payType = payType;
		final String _roleName = roleName;
		final String _roleID = roleID;
		final String _rate = rate;
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.purchase(_orderNo, _itemId, _itemName,
						_itemNum, _price, _serviceID, _payType, _roleName,
						_roleID, _rate);
			}
		});
	}

	/**
	 * The three enter* methods open platform UI and are posted to the UI thread, while the has*
	 * and get*Name queries below run synchronously on the caller's thread.
	 */
	static public void enterPlatformCenter() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.enterPlatformCenter();
			}
		});
	}

	static public void enterPlatformForum() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.enterPlatformForum();
			}
		});
	}

	static public void enterPlatformFeedback() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.enterPlatformFeedback();
			}
		});
	}

	static public boolean hasPlatformCenter() {
		return channelPlatformInterface.hasPlatformCenter();
	}

	static public boolean hasPlatformForum() {
		return channelPlatformInterface.hasPlatformForum();
	}

	static public boolean hasFeedback() {
		return channelPlatformInterface.hasFeedback();
	}

	static public String getPlatformCenterName() {
		String ret = channelPlatformInterface.getPlatformCenterName();
		if (ret == null)
			ret = "";
		return ret;
	}

	static public String getPlatformForumName() {
		String ret = channelPlatformInterface.getPlatformForumName();
		if (ret == null)
			ret = "";
		return ret;
	}

	static public String getPlatformFeedbackName() {
		String ret = channelPlatformInterface.getPlatformFeedbackName();
		if (ret == null)
			ret = "";
		return ret;
	}

	/**
	 * Posted to the UI thread like the other platform screens; when called from another thread,
	 * this returns before the logout runs.
	 */
	static public void logoutPlatform() {
		application.runOnUiThread(new Runnable() {
			public void run() {
				channelPlatformInterface.logoutPlatform();
			}
		});
	}

	/**
	 * Runs on the calling thread with no UI-thread hop, as does setValues().
	 */
	static public void loginGameCallback() {
		channelPlatformInterface.loginGameCallback();
	}

	static public void setValues(String jsonContent) {
		channelPlatformInterface.setValues(jsonContent);
	}

	/**
	 * The three native callbacks are invoked only from the Java on* methods below; nativeOnLogined
	 * and nativeOnLogout are queued to the game thread, while nativeOnGuestRegistered is called
	 * directly.
	 */
	static private native void nativeOnLogined(int ret);

	static private native void nativeOnLogout();

	static private native void nativeOnGuestRegistered(int ret);

	/**
	 * When the view exists, the launch background music is stopped and ended before
	 * nativeOnLogined is queued with the status. When GameApp.mView is null, nothing is done at
	 * all, including the music stop.
	 */
	static public void onLogined(final int status) {
		if (GameApp.mView != null) {
			if (GameApp.getLaunchBGMp3() != null) {
				GameApp.getLaunchBGMp3().stopBackgroundMusic();
				GameApp.getLaunchBGMp3().end();
			}
			FlurryManager.LogEventOnce("EVENT_JNIPROXY_ONLOGINED");

			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				public void run() {
					nativeOnLogined(status);
				}
			});
		}
	}

	/**
	 * Has no GameApp.mView guard, unlike onLogined(), so the view must already exist; uid and
	 * token reach GameJNILib on the game thread.
	 */
	static public void onLoginNoNeed(final String uid, final String token) {
		GameApp.mView.gameThreadQueueEvent(new Runnable() {
			@Override
			public void run() {
				GameJNILib.OnLoginNoNeed(uid, token);
			}
		});
	}

	/**
	 * Calls native code directly on whatever thread invokes it, without queueing to the game
	 * thread.
	 */
	static public void onGuestRegistered(int status) {
		nativeOnGuestRegistered(status);
	}

	/**
	 * Same guard and game-thread queueing as onLogined(), but without the music handling.
	 */
	static public void onLogout() {
		if (GameApp.mView != null) {
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				public void run() {
					nativeOnLogout();
				}
			});
		}
	}

	static public void onBuyFinished(int state) {

	}

	public static native void nativeSetMAC(String mac);

	public static void setAutoLogin(boolean isauto) {
		autoLogin = isauto;
	}

	public static boolean isAutoLogin() {
		return autoLogin;
	}

	// 返回HockeyApp ID
	static public String getPlatformHockeyAppID() {
		String ret = channelPlatformInterface.getPlatformHockeyAppID();
		if (ret == null)
			ret = "";
		return ret;
	}

	// 显示pause界面
	static public void showPauseScreen() {
		if (channelPlatformInterface != null)
			channelPlatformInterface.showPauseScreen();
	}

	// 显示exit界面，返回是否支持
	static public boolean showExitScreen() {
		return channelPlatformInterface.showExitScreen();
	}

	// 是否支持某个功能
	static public boolean supportFeature(int featureID) {
		return channelPlatformInterface.supportFeature(featureID);
	}

	static public void postinitializeGame() {
		channelPlatformInterface.postinitializeGame();
	}

	static public int getPlatformName() {
		return channelPlatformInterface.getPlatformName();
	}

	static public String getSDKVersion() {
		String ret = channelPlatformInterface.getSDKVersion();
		if (ret == null)
			ret = "";
		return ret;
	}

	/**
	 * roleID is an int here, whereas purchase() receives the role ID as a String.
	 */
	static public void submitExtendDataToSDK(int roleID, String roleName,
			int roleLevel, int serverID, String serverName, String gameFlowType) {
		channelPlatformInterface.submitExtendDataToSDK(roleID, roleName,
				roleLevel, serverID, serverName, gameFlowType);
	}
	
	static public void sdkShare(String shareType){
		channelPlatformInterface.sdkShare(shareType);
	}

	/**
	 * Queues the parameter and serial for GameJNILib.OnPayParam on the game thread. When
	 * GameApp.mView is null the values are dropped, the same guard PaySuc() and SetPayParam() use.
	 */
	static public void PayParam(String m_strParam, String m_strSn) {
		if (GameApp.mView != null) {
			final String strParam = m_strParam;
			final String strSn = m_strSn;
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnPayParam(strParam, strSn);
				}

			});
		}
	}

	/**
	 * pay_state is forwarded unchanged; its values are interpreted on the native side.
	 */
	static public void PaySuc(String m_strSn, int pay_state) {
		if (GameApp.mView != null) {
			final String strSn = m_strSn;
			final int pay_s = pay_state;
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.OnPaySuc(strSn, pay_s);
				}

			});
		}

	}

	/**
	 * Forwards a single parameter string to the game thread under the same GameApp.mView guard as
	 * PayParam().
	 */
	static public void SetPayParam(String m_strParam) {
		if (GameApp.mView != null) {
			final String strParam = m_strParam;
			GameApp.mView.gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.SetPayParam(strParam);
				}

			});
		}
	}
}
