/*
 * Declares the Java side of the game's JNI interface. Most members are native methods implemented
 * in the loaded libraries; some, such as OnGetEvaluations, are called by other Java classes to
 * hand results to the game. The static initializer runs loadLib, so the first use of the class
 * loads every library before any native method can be reached. Apart from libLoaded, the class
 * keeps no state.
 */
package com.dorrolin.game;

import android.content.res.AssetManager;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.File;

public class GameJNILib {
	public static native void joinSessionCallBack(int result);

	public static native void leaveSessionCallBack(int result);

	public static native void SetSupportThreadRendering(boolean enable);

	public static native void SetSupportGLES3(boolean enable);

	public static native void onResume();
	
	public static native void onPause();
	
	public static native void Destory();
	
    public static native boolean initGame(AssetManager mgr, int w,int h);
    
    public static native void resetWindowSize(int w,int h);
    
    public static native void renderframe();
    
    public static native int GetSimulatorType();
    
    public static native boolean IsSimulator();

	public static native void setWritablePath(String path);

	public static native void SetMemory(long memory);

	public static native void OnQiniuDownloadSeccess(String strFileName, int nFileSize);

	public static native void OnQiniuDownloadFail(String strFileName, int nSize);

	public static native void OnQiniuUploadResult(String strReqKey, boolean bResult);

	public static native void SetPhoneinformation(int sdkversion, int cpucore, String ApplicationPublicSource);

	public static native void setAssetsPath(String resPath,String PrivatePath);

	public static native void touchBegin(int id ,int x ,int y, int mEventCode);

	public static native void touchMove(int id ,int x ,int y, int mEventCode);

	public static native void touchEnd(int id ,int x ,int y, int mEventCode);
	
	public static native void OnDownloadURLFailed(String strURL, int nStatus);

	public static native void OnDownloadURLSuc(String strURL, int nSize);
	
	public static native void CheckDanDiantuisong();

	public static native void OnDownloadURLSizeChanged(int size, String url);

	public static native void OnDownloadURLNoSpace(String url);

	public static native float getSystemVolum();

	public static native void setSystemVolum(float fNewVolum);

	public static native float getEffectsVolume();

	public static native void setEffectsVolume(float fNewVolum);

	/**
	 * Set only after every library has loaded, so a failed attempt leaves it false and a later
	 * call starts over.
	 */
	private static boolean libLoaded = false;

	/**
	 * Loads the fixed libraries in order, then the game module, preferring a copy in private
	 * storage. A missing library throws UnsatisfiedLinkError. When this runs from the static
	 * initializer, that error propagates from the first use of the class, and later uses fail with
	 * NoClassDefFoundError.
	 */
	public static void loadLib() {
		if (libLoaded)
			return;

		System.loadLibrary("fmod");
		System.loadLibrary("talkraytwo");
		System.loadLibrary("msc");
		System.loadLibrary("fmodstudio");
		System.loadLibrary("openal");

		// try load writable module
		GameApp cont = GameApp.getApp();
		// GameApp.getApp() must already return the running app when this class is first touched,
		// because the module name comes from its resources.
		String libName = cont.getString(cont.getUpdateResourceId(
				"gameso_name", "string"));
		// Example: gameso_name "game" gives "libgame.so". The full path joins getAppPrivateDir(),
		// gameso_private_path and that name with no separator added, so the resource strings must
		// supply their own slashes.
		String soName = "lib" + libName + ".so";
		String soPrivatePath = cont.getString(cont.getUpdateResourceId(
				"gameso_private_path", "string"));

		String fullPrivatePath = UpdateEngineActivity.getAppPrivateDir()
				+ soPrivatePath + soName;
		File so = new File(fullPrivatePath);
		// An existing file in private storage is loaded by absolute path with System.load;
		// otherwise System.loadLibrary looks up libName among the app's packaged libraries.
		if (so.exists()) {
			System.load(fullPrivatePath);
		} else {
			System.loadLibrary(libName);
		}
		libLoaded = true;
	}

	static {
		// Runs once when the class initializes, so callers never need to call loadLib themselves.
		loadLib();
	}
    
    public static native void nativehandleMotionController(float x,float y,float z,float w,float p,float r);
    
    public static native void setUCVipState(int state);
    
    public static native void SetDownLoadServerUrl(String dones_url);

    public static native void SetMainTainUrl(String url);

    public static native void SetUpdateNoticeUrl(String url);

    public static native void RenderOneFrame();
    
    public static native void tick();
    
    public static native void onSetBatteryLevel(int value);
    
    public static native void onSetBatteryState(int value);

    public static native void onSetBatteryVolt(int value);

    public static native void onSetBatteryTemperature(int value);
    
    public static native void onStartRecord( int tag);

    public static native void onStopRecord(int tag);

    public static native void onRecognizeResult(int code, String text, String fileName);

    public static native void setKeyboardAlreadyHide();

    public static native void nativeSetEditTextDialogResult(final String text);

    public static native void nativeInsertText(final String text);

    public static native void nativeDeleteBackward();

    public static native void nativeKeyDown(int keyCode);

    public static native void nativeKeyUp(int keyCode);

    public static native void OnSDKShareCallBack(String tag);
    
    public static native void OnTakePhotoFinish(final String photopath);
    
    public static native void onSpeedManagerGetMessage(String str);
    
    public static native void onSpeedManagerGetLong(int type,int value);
    
    public static native void onSpeedManagerGetString(int type,String value);
    
    public static native void onSetGameServerIp();

    public static native void OnSelectQQOrWeixin();

    public static native void HandleAndroidBackPress();
    
    public static native void OnLoginNoNeed(String id,String acc);

    public static native void OnPaySuc(String orderid, int amount);

    public static native void SetPayParam(String payInfo);

    public static native void OnPayParam(String RoleId, String roleName);

    public static native void onUploadAudio(int id, String key, String result);

    public static native void onStopPlay(int id);

    public static native void onDownloadAudio(int id, String url);

    public static native void onOnlyDownloadAudio(int id, String path);

    public static native void onFinishPlay(int id, String path);

    public static native void OnNodeDetectSucceed(boolean do_succeed);

    public static native void onSpeedManagerInit(int type);
    
    public static native void onBindUserResult(boolean b, String error);
    
    public static native void OnHttpRequest(String tag, int code, String body);

    public static native void enableEnterButton();

    public static native void onMixerResume();

    public static native void onMixerSuspend();

    // 语音厅

    public static native void OnNearByResult(String str);
    
		public static native void OnNearByUser(String str);

		public static native void OnVoiceLivePlayStart(String audios, String picture);

		public static native void OnVoiceLivePlayStop();

		public static native void OnVoiceLiveStart();

		public static native void OnVoiceLiveStop();

		public static native void OnVoiceLivePrivateChat(String name, String content);

		public static native void OnVoiceLiveMinimize();

		public static native void OnVoiceLiveMusicState(boolean music);

		public static native void OnVoiceLivePlayStartNew(String audios);

		public static native void OnVoiceLivePlayStopNew(String audios);

		public static native void OnVoiceLiveAddFriend(String adduser, String callback_message);

		public static native void OnVoiceLiveViewInfo(String info, String userdata);

		public static native void OnVoiceLiveReward(String info);

		public static native void OnVoiceLiveApplyAnchor();

		public static native void OnVoiceLiveLogout();

		public static native void OnVoiceLiveMaxisize();

    // 获取装备评论信息
    public static native void OnGetEvaluations(String str);
    /**
     * These methods and OnGetEvaluations above take raw response text from
     * FighterEvaluationManager, always posted through runOnGLThread. OnGetEvaluations receives a
     * 200 from either list request, OnCommitEvaluation and OnUpvote receive a 201, and
     * OnDeleteEvaluation receives a 204.
     */
    public static native void OnCommitEvaluation(String str);
    public static native void OnDeleteEvaluation(String str);
    public static native void OnUpvote(String str);
}
