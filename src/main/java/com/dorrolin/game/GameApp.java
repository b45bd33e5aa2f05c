/*
 * Main game activity: it boots the app once per process, waits a configured splash time, checks
 * free storage and hands off to UpdateEngineActivity, then builds the game view, launch overlay
 * and native library when that activity returns RESULT_START_GAME. Key presses, controller axes,
 * lifecycle pauses and battery changes are forwarded to native code, mostly by queueing runnables
 * onto the game thread through GameView.gameThreadQueueEvent. Static helpers let native code open
 * dialogs, web and camera activities, read device details and start AMap location work. A one-shot
 * location fix fills the shared static point lp, and pending nearby upload, nearby search and POI
 * search requests then run against it, each guarded by its own refresh flag. Their results return
 * to native code as delimited strings.
 */
package com.dorrolin.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.nearby.NearbyInfo;
import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.nearby.NearbySearchFunctionType;
import com.amap.api.services.nearby.NearbySearchResult;
import com.amap.api.services.nearby.UploadInfo;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.huawei.halo.GameController.ControllerHelper;
import com.iflytek.cloud.SpeechUtility;
import com.dorrolin.update.UpdateEngineActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * Abstract base activity: a concrete subclass chooses through initializeSDK whether the splash
 * thread starts immediately, and finishes SDK setup in initializeGameForSDK once the update step
 * has returned.
 */
public abstract class GameApp extends Activity implements IcefireHelper.IcefireHelperListener, PoiSearch.OnPoiSearchListener, NearbySearch.NearbyListener

{

	private static final String TAG = "GameApp:";

	private static final int HIDE_LAUNCH_VIEW = 0;

	private static final int HANDLER_SHOW_DIALOG = 1;

	public final static int REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS = 1;

	public final static int REQUEST_CODE_ASK_MOUNT_PERMISSIONS = 2;

	/**
	 * The single running game instance that every static helper reaches through getApp(); it is
	 * set only while start is still true.
	 */
	private static GameApp m_gameApp = null;

	public static boolean isTouch = false;

	public static String m_CpuInfo;

	/**
	 * Created in onCreate on the main thread, so the splash thread's message is handled on the
	 * main looper.
	 */
	private static GameAppHandler handler;

	public static InputMethodManager imm;

	/**
	 * Set only when the update activity returns RESULT_START_GAME.
	 */
	public boolean m_hasUpdateEnded = false;

	public static GameView mView;

	private PowerManager powerManager = null;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Never set in this class; together with UpdateEngineActivity.HasCopiedSo it gates native
	 * calls from the battery receiver and the window resize in onResume.
	 */
	public static boolean s_GameJniInited = false;

	public static IcefireHandler mHandler;

	public static RelativeLayout m_mainLayout = null;

	public static RelativeLayout m_launchLayout = null;

	public static ImageView m_launchView = null;

	public static ImageView m_launchView_loading = null;

	/**
	 * Available memory in kilobytes, taken in initializeGame: 2 GiB free gives 2097152.
	 */
	public static int MEM_UNUSED = 0;

	public static int M_maxmemory = 0;

	public static Boolean m_isCrashReportInit = false;

	private static IcefireMusic m_launchBGMp3 = null;

	private Handler splashHandler = null;

	/**
	 * Bound to the thread that constructs the activity, so onGameLaunched may be called from any
	 * thread and the launch overlay is still hidden on that thread.
	 */
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == HIDE_LAUNCH_VIEW)
			{
				// Hides the overlay and drops its image views, including the running loading
				// animation.
				m_launchLayout.setVisibility(View.GONE);
				m_launchLayout.removeAllViews();
			}
			super.handleMessage(msg);
		}
	};

	private String m_channelID;
	private static String packageName;

	/**
	 * Opaque player data kept here for native code; this class never reads it itself.
	 */
	private static String extdata = null;

	private static final String LOADTYPE_GET = "get";
	private static final String LOADTYPE_BXZW = "bxzw";

	private static PoiSearch poiSearch;
	private static PoiSearch.Query query;
	private List<PoiItem> poiItems;// poi数据
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Last location fix shared by all three searches; the initial (0, 0) means "no fix yet", so a
	 * fix with exactly zero latitude or longitude is treated as missing as well.
	 */
	private static LatLonPoint lp = new LatLonPoint(0, 0);
	private static NearbySearch mNearbySearch = null;
	private static String uploaduserid = "";

	/**
	 * Radius handed both to the nearby search and to the POI search bound; StartSearch replaces
	 * it, and FindPOIS reuses whatever value is current.
	 */
	private static int queryDistance = 10000;
	/**
	 * Each refresh flag marks a request waiting for a fix; the matching do* method clears it when
	 * it sends the request, so one fix serves each request once.
	 */
	private static boolean refreshUploadInfo = false;
	private static boolean refreshSearchRole = true;
	private static boolean refreshPOI = true;
	/**
	 * True while a one-shot location request is running; StartLocation ignores calls while it is
	 * set.
	 */
	private static boolean isLocateNow = false;

	/**
	 * Read from SharedPreferences before the stored flag is cleared, so it stays true for the
	 * whole first process run.
	 */
	private static boolean m_bFirstRun = true;

	public static void setPlayerData(String data)
	{
		extdata = data;
	}

	public static String getPlayerData()
	{
		return extdata;
	}

	public static GameApp getApp()
	{
		return m_gameApp;
	}

	/**
	 * Until the game has started, each new instance replaces the static reference; a later instance,
	 * which onCreate finishes at once, leaves getApp() on the running game. The channel stays "0"
	 * until onCreate reads the channel_id resource.
	 */
	public GameApp()
	{
		if (start)
			m_gameApp = this;

		// Passes the static reference rather than this, so an instance created after startup
		// leaves SystemUIUtil on the running game.
		SystemUIUtil.setActivity(m_gameApp);

		m_channelID = "0";

	}

	public void setChannelID(String m_channelID)
	{
		this.m_channelID = m_channelID;
	}

	/**
	 * Safe to call off the UI thread, because the actual hiding is done in m_handler.
	 */
	public void onGameLaunched()
	{
		Message msg = new Message();
		msg.what = HIDE_LAUNCH_VIEW;
		m_handler.sendMessage(msg);
	}

	/**
	 * Cleared after the first successful startup; from then on any new instance finishes itself in
	 * onCreate, which keeps the game a single instance per process.
	 */
	private static Boolean start = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A relaunch that merely brings the existing task to the front is closed straight away,
		// without touching the running game's state.
		if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0))
		{
			finish();
		}
		else
		{

			if (start)
			{

				// A package that fails the channel check finishes and ends the whole process
				// before any state is set up.
				if(!checkAPK()) {
					finish();
					System.exit(0);
				} else {
					start = false;

					NativeCrashManager.SavePreDumpFile();
					CrashHandler.getInstance().init();

					FlurryManager.init(getApplicationContext());
					FlurryManager.LogEventOnce("EVENT_APPONCREATE");

					SharedPreferences sp = getSharedPreferences("gameAppShare", Context.MODE_PRIVATE);
					// The stored flag is written false at once with a synchronous commit, so the
					// first run counts as first even if the process dies soon after.
					m_bFirstRun = sp.getBoolean("isFirstRun", true);
					if (m_bFirstRun)
					{
						Editor spe = sp.edit().putBoolean("isFirstRun", false);
						spe.commit();
					}

					// One shared empty POI query, page size 20; onPoiSearched accepts only results
					// whose query equals this object.
					query = new PoiSearch.Query("", "", "");
					query.setPageSize(20);
					mNearbySearch = NearbySearch.getInstance(this);
					mNearbySearch.addNearbyListener(this);
					Log.i(TAG, "onCreate called");

					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

					// Reference counting is off, so the repeated acquire calls in onCreate and
					// onResume never stack and the single release in onPause always frees the
					// lock.
					wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "my tag");

					wakeLock.setReferenceCounted(false);

					wakeLock.acquire();

					JniProxy.currentActivity = this;

					handler = new GameAppHandler();

					// getString throws if the channel_id resource is missing, since the identifier
					// lookup then yields 0.
					m_channelID = getString(getUpdateResourceId("channel_id", "string"));

					// Must stay before any setContentView, which happens later in initializeGame;
					// Android rejects feature requests once content has been set.
					requestWindowFeature(Window.FEATURE_NO_TITLE);

					// Only INIT_DIRECTLY starts the splash thread here; for any other value
					// initializeApplication is not started by onCreate.
					if (initializeSDK() == GameAppInitType.INIT_DIRECTLY)
					{
						initializeApplication();
					}

					SpeechUtility.createUtility(getApp(), "appid=YOUR_APP_ID");

					qiniumanager.initQiniu();

					hidePhoneVirtualKeyBoard();

					monitorBatteryState();
				}

			}
			else
			{

				// A second instance while the game runs simply closes; onDestroy sees its null
				// wakeLock and leaves the game alone.
				this.finish();
			}

		}

	}

	/**
	 * Returns false only when the channel resource names one specific channel and the package name
	 * differs from the one expected for it; every other channel passes.
	 */
	private boolean checkAPK() {
		String channelName = getString(getUpdateResourceId("channel", "string"));
		String pkgName = getPackageName();

		if(channelName.equals("duoku")) {
			if(!pkgName.equals("com.snk.kofworld.baidu"))
				return false;
		}

		return true;
	}

	public static IcefireMusic getLaunchBGMp3()
	{
		return m_launchBGMp3;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		FlurryManager.LogEvent("EVENT_GAMEAPP_ONACTIVITYRESULT");

		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code leaves the game uninitialised, with mView and mHandler still null.
		if (resultCode == UpdateEngineActivity.RESULT_START_GAME)
		{
			// Update has exited
			Log.d("gameapp", "initialize game!");
			m_hasUpdateEnded = true;

			FlurryManager.LogEventOnce("EVENT_UPDATEENGINEACTIVITYEND");

			// Sets up the view and the native library first; currentActivity is then reassigned
			// before the subclass gets its SDK setup call.
			initializeGame();
			JniProxy.currentActivity = this;
			initializeGameForSDK();
		}

	}

	/**
	 * The splash delay runs on a plain thread so the UI stays responsive; when it ends, the
	 * handler decides between the low-space dialog and the update activity.
	 */
	public void initializeApplication()
	{
		FlurryManager.LogEventOnce("EVENT_GAMEAPP_INITIALIZEAPPLICATION_NEW_THREADSTART");
		new Thread(new Runnable()
		{

			public void run()
			{
				String str_time = getApp().getString(getUpdateResourceId("splash_time", "string"));
				// The splash_time string resource is taken as milliseconds; a non-numeric value
				// throws NumberFormatException on this thread before any message is sent.
				long splash_time = Integer.parseInt(str_time);

				try
				{
					Thread.sleep(splash_time);
					Message msg = new Message();
					msg.what = HANDLER_SHOW_DIALOG;
					// An interrupted sleep skips this send, so the update activity is never
					// started.
					handler.sendMessage(msg);

				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs once after the update step and builds the view stack from bottom to top: GameView as
	 * content, then a full-screen layout, then the launch overlay; the native library is loaded
	 * last.
	 */
	private void initializeGame()
	{

		FlurryManager.LogEventOnce("EVENT_INITIALIZEGAMESTART");

		mHandler = new IcefireHandler(this);

		getSDCardPath();

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo(memoryInfo);

		// availMem is in bytes, so dividing by 1024 stores kilobytes.
		MEM_UNUSED = (int) (memoryInfo.availMem / 1024);

		M_maxmemory = getTotalMemory();

		String[] cpuInfo = getCpuInfo();

		m_CpuInfo = cpuInfo[0];

		// GameView is created with the Application context, not the activity.
		mView = new GameView(getApplication());

		setContentView(mView);

		mView.setLordRenderer(new LordRender(getApplication()));

		m_mainLayout = new RelativeLayout(this);

		m_mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// addContentView puts each layout above the views already added, so the launch overlay
		// added after this one covers both the game view and this layout until onGameLaunched
		// hides it.
		addContentView(m_mainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		m_launchView = new ImageView(this);

		m_launchView.setImageResource(R.drawable.gamelaunch);
		m_launchView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		m_launchView_loading = new ImageView(this);

		m_launchView_loading.setImageResource(R.anim.loading1);

		m_launchLayout = new RelativeLayout(this);
		m_launchLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		m_launchLayout.setGravity(Gravity.CENTER);
		m_launchLayout.addView(m_launchView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		Point point = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(point);
		// The loading spinner sits at 70% of the shorter screen side from the top: 1920x1080 gives
		// a margin of 756 in either orientation.
		if (point.x > point.y)
		{
			lp.topMargin = (int) (point.y * 0.7);
		}
		else
		{
			lp.topMargin = (int) (point.x * 0.7);
		}

		m_launchLayout.addView(m_launchView_loading, lp);

		// The cast needs R.anim.loading1 to be an animation-list drawable; any other drawable type
		// fails with ClassCastException.
		AnimationDrawable LoadingAnimation = (AnimationDrawable) m_launchView_loading.getDrawable();

		LoadingAnimation.start();

		addContentView(m_launchLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// init editText
		final ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		IcefireEditText edittext = new IcefireEditText(this);
		edittext.setLayoutParams(edittext_layout_params);
		mView.setIcefireEditText(edittext);

		IcefireHelper.init(this, this);

		ControllerHelper.init_controller(this);

		GameJNILib.loadLib();

		// setUpBreakpad is native, so its call is placed after GameJNILib.loadLib(); a native
		// method needs its library loaded before its first call.
		setUpBreakpad(NativeCrashManager.getCrashesDir());

		FlurryManager.LogEventOnce("EVENT_GAMEAPP_INITGAME_END");

	}

	public static void LoginWithQQOrWX(int ntype)
	{
	}

	public static void SetScreenRecordBar(boolean bShow)
	{
	}

	/**
	 * Builds the exit confirmation on the UI thread so native or worker threads may call it; "yes"
	 * ends the process, "no" only closes the dialog.
	 */
	public static void ExitGame()
	{

		getApp().runOnUiThread(new Runnable()
		{
			public void run()
			{
				final LedoDialog ledoDialog = new LedoDialog(getApp());

				ledoDialog.setMessage(getApp().getResourceString("exittip", "string"));

				ledoDialog.setYesOnclickListener(getApp().getResourceString("exityes", "string"),

						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ledoDialog.dismiss();

								String strSuffix = JniProxy.getPlatformID();

								// Two platform IDs get a platform logout before exiting; all
								// others exit directly.
								if (strSuffix.equals("doku"))
								{
									JniProxy.logoutPlatform();
								}
								else if (strSuffix.equals("azhi"))
								{
									JniProxy.logoutPlatform();
								}

								getApp().finish();
								System.exit(0);
							}
						});

				ledoDialog.setNoOnclickListener(getApp().getResourceString("exitno", "string"), new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						ledoDialog.dismiss();
						// Dismissing the dialog can bring the system bars back, so immersive mode
						// is reapplied.
						getApp().hidePhoneVirtualKeyBoard();
					}
				});

				ledoDialog.setCancelable(true);

				ledoDialog.show();
			}
		});

	}

	public static String getCurrentLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Reports the process kill to the analytics helper first, then ends the JVM.
	 */
	public static void terminateProcess()
	{

		FlurryManager.onKillProcess(getApp().getApplicationContext());

		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	protected void onStart()
	{

		FlurryManager.LogEvent("EVENT_GAMEAPP_ONSTART", true);
		super.onStart();
		Log.e(TAG, "onStart called");
	}

	@Override
	protected void onStop()
	{
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONSTOP", true);
		super.onStop();
	}

	@Override
	protected void onRestart()
	{

		FlurryManager.LogEvent("EVENT_GAMEAPP_ONRESTART", true);
		super.onRestart();
		Log.i(TAG, "onRestarted called");
	}

	@Override
	protected void onResume()
	{

		FlurryManager.OnResume(getApplicationContext());

		FlurryManager.LogEvent("EVENT_GAMEAPP_ONRESUME", true);

		ArcVoiceManager.setmIsOnPause(false);
		super.onResume();
		Log.i(TAG, "onResume called");
		// Native resume is queued only once the native libraries have been copied, since before
		// that the game thread has nothing to resume.
		if (UpdateEngineActivity.HasCopiedSo)
		{
			mView.gameThreadQueueEvent(new Runnable()
			{
				public void run()
				{
					GameJNILib.onResume();

					// Resizes only when the renderer already knows a non-zero width and native
					// code is initialised, so an early resume before the first surface change is
					// skipped.
					if (mView != null && mView.mlordrender != null && mView.mlordrender.mWidth != 0 && s_GameJniInited)
						GameJNILib.resetWindowSize(mView.mlordrender.mWidth, mView.mlordrender.mHeight);
				}
			});
		}

		JniProxy.showPauseScreen();

		hidePhoneVirtualKeyBoard();

		// Paired with the release in onPause.
		wakeLock.acquire();

	}

	@Override
	protected void onPause()
	{

		FlurryManager.OnPause(getApplicationContext());
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONPAUSE", true);

		ArcVoiceManager.setmIsOnPause(true);

		super.onPause();
		Log.i(TAG, "onPause called");
		// Mirrors onResume: native pause is queued only after the libraries have been copied.
		if (UpdateEngineActivity.HasCopiedSo)
		{
			mView.gameThreadQueueEvent(new Runnable()
			{
				public void run()
				{
					GameJNILib.onPause();
				}
			});
		}

		wakeLock.release();

		Log.w("onPause", "");

	}

	@Override
	protected void onDestroy()
	{

		// An instance that finished itself in onCreate never started the game, and leaves it running.
		if (wakeLock == null)
		{
			super.onDestroy();
			return;
		}
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONDESTROY", true);
		FlurryManager.onDestory();
		LedoAppDataCollectManager.DestroyCollector();
		JniProxy.logoutPlatform();
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
		FlurryManager.EndSession(this);

		// Tears down nearby search and location, then ends the process, so the game never outlives
		// its activity.
		NearbySearch.destroy();

		destroyLocation();
		getApp().finish();
		System.exit(0);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.i(TAG, "OnSaveInstanceState called");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "OnRestoreInstanceState called");
	}

	/**
	 * Only resolves and logs the APK path for the given package; the parameter shadows the static
	 * field, which is left unchanged, and an unknown package throws RuntimeException.
	 */
	protected void setPackageName(String packageName)
	{
		PackageManager pm = getApplication().getPackageManager();
		String apkFilePath = null;

		ApplicationInfo info;
		try
		{
			info = pm.getApplicationInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		apkFilePath = info.sourceDir;

		Log.w("apk path", apkFilePath);
	}

	/**
	 * Both dialog entry points post to mHandler, which exists only after initializeGame; it shows
	 * the dialog on its own thread.
	 */
	@Override
	public void showDialog(String pTitle, String pMessage)
	{
		Message msg = new Message();
		msg.what = IcefireHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new IcefireHandler.DialogMessage(pTitle, pMessage);

		mHandler.sendMessage(msg);
	}

	@Override
	public void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType,
			final int pMaxLength)
	{
		Message msg = new Message();
		msg.what = IcefireHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new IcefireHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);

		mHandler.sendMessage(msg);

	}

	/**
	 * Opens the edit box with empty title and content and zero input mode, flags, return type and
	 * length.
	 */
	public static void showEditTextDialog()
	{
		Message msg = new Message();
		msg.what = IcefireHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new IcefireHandler.EditBoxMessage("", "", 0, 0, 0, 0);

		mHandler.sendMessage(msg);
	}

	/**
	 * Native callers use this to get work onto the game thread through GameView's queue.
	 */
	@Override
	public void runOnGLThread(Runnable pRunnable)
	{
		mView.gameThreadQueueEvent(pRunnable);

	}

	/**
	 * Copies an asset subtree into dir, which must end with "/" because child paths are formed as
	 * dir + name + "/"; an empty assetDir starts at the asset root.
	 */
	private void CopyAssets(String assetDir, String dir)
	{
		String[] files;
		try
		{
			files = this.getResources().getAssets().list(assetDir);
		}
		catch (IOException e1)
		{
			return;
		}
		File workingPath = new File(dir);

		if (!workingPath.exists())
		{
			if (!workingPath.mkdirs())
			{

			}
		}

		for (int i = 0; i < files.length; i++)
		{

			try
			{
				String fileName = files[i];

				// Names containing a dot are treated as files, all others as directories to
				// recurse into, so a dot-free file name would be listed as a directory.
				if (fileName.contains("."))
				{
					String outfileName = fileName;
					// Split archives collapse to one name: "data.pfs.001" and "data.pfs.002" both
					// become "data.pfs".
					if (fileName.contains(".pfs"))
					{
						outfileName = fileName.substring(0, fileName.indexOf(".")) + ".pfs";
					}

					File outFile = new File(workingPath, outfileName);
					InputStream in;
					if (assetDir.length() != 0)
						in = getAssets().open(assetDir + "/" + fileName);
					else
						in = getAssets().open(fileName);

					Log.d("activity", "copy file " + fileName);
					// Append mode joins such parts into one output file in listing order, and also
					// appends onto any file already at that path.
					OutputStream out = new FileOutputStream(outFile, true);

					byte[] buf = new byte[1024];
					int len;

					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);
					}
					in.close();
					out.close();

				}
				else
				{
					// Each failed file is logged and skipped, and the loop carries on with the
					// rest.
					if (assetDir.length() == 0)
						CopyAssets(fileName, dir + fileName + "/");
					else
						CopyAssets(assetDir + "/" + fileName, dir + fileName + "/");
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}

	public static String getIceFirePackageName()
	{
		return "kofworld";
	}

	public static String getApkAssetsOutDir()
	{
		return UpdateEngineActivity.getApkDir();
	}

	public static String getAssetsOutDir()
	{
		return UpdateEngineActivity.getAssetsOutDir() + "/artres";
	}

	/**
	 * Depth-first recursion: every child is deleted before its directory, because File.delete
	 * removes only empty directories.
	 */
	public void deleteFile(File file)
	{
		if (file.exists())
		{

			if (file.isDirectory())
			{
				File files[] = file.listFiles();
				for (File f : files)
				{
					deleteFile(f);
				}
			}

			file.delete();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void getSDCardPath()
	{
		File sdcardDir = Environment.getExternalStorageDirectory();

		sdcardDir.getAbsolutePath();

	}

	/**
	 * Reads the first two lines of /proc/cpuinfo; on an IOException both entries stay empty
	 * strings.
	 */
	public String[] getCpuInfo()
	{
		String path = "/proc/cpuinfo";
		String line = "";
		String[] words;
		String[] cpuInfo =
		{ "", "" };

		try
		{
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();

			words = line.split("\\s+");

			// Tokens from index 2 on skip the key and the colon: "Processor : AArch64 Processor
			// rev 4" gives "AArch64 Processor rev 4 " with a trailing space.
			for (int i = 2; i < words.length; i++)
			{
				cpuInfo[0] = cpuInfo[0] + words[i] + " ";
			}

			line = reader.readLine();

			words = line.split("\\s+");

			// The second line gives only its third token, the first word of its value.
			cpuInfo[1] += words[2];

			reader.close();
		}
		catch (IOException e)
		{
		}
		return cpuInfo;
	}

	/**
	 * Returns the first value of /proc/meminfo in kilobytes, or 0 when the file cannot be read.
	 */
	private int getTotalMemory()
	{
		String path = "/proc/meminfo";// 系统内存信息文件
		String line;
		String[] words;
		int initial_memory = 0;

		try
		{
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();// 读取meminfo第一行，系统总内存大小

			words = line.split("//s+");
			for (String num : words)
			{
				Log.i(line, num + "/t");
			}

			// Only the digits of the line are kept: "MemTotal: 3809732 kB" gives 3809732.
			initial_memory = Integer.valueOf(words[0].replaceAll("\\D", ""));// 获得系统总内存，单位是KB
			reader.close();

		}
		catch (IOException e)
		{
		}

		return initial_memory;
	}

	/**
	 * Back and the listed game keys are consumed and return true; other keys go to the framework,
	 * and false is returned only when it declines them.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{

		boolean result = true;
		boolean needPass = false;
		switch (keyCode)
		{
		// Back runs the activity's exit logic directly and never reaches super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
		{
			onBackPressed();
			needPass = true;

		}
			break;

		// Controller and keyboard keys
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:

			// Key codes are queued to the game thread, where the renderer is checked again because
			// it may still be missing.
			needPass = true;

			if (mView != null)
			{
				mView.gameThreadQueueEvent(new Runnable()
				{
					public void run()
					{

						if ((mView.mlordrender) != null)
						{
							mView.mlordrender.handleKeyDown(keyCode);
						}
					}
				});
			}
			break;
		}

		if (!needPass)
		{
			if (!super.onKeyDown(keyCode, event))
			{
				result = false;
			}
		}

		return result;
	}

	/**
	 * Covers the same keys as onKeyDown except the digit keys 1 to 4 and space, whose key-up
	 * events fall through to the framework.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{

		boolean needPass = false;

		switch (keyCode)
		{
		// Controller and keyboard keys
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:

			if (mView != null)
			{
				mView.gameThreadQueueEvent(new Runnable()
				{
					public void run()
					{
						if ((mView.mlordrender) != null)
							mView.mlordrender.handleKeyup(keyCode);
					}
				});
			}
			needPass = true;
			break;
		}

		// Returns true for the listed keys, or whatever the framework reports for all others.
		if (!needPass)
		{
			if (super.onKeyUp(keyCode, event))
			{
				needPass = true;
			}
		}

		return needPass;

	}

	/**
	 * Every generic motion event is consumed and returns true, even when mView is null and nothing
	 * is forwarded.
	 */
	@Override
	public boolean onGenericMotionEvent(final MotionEvent event)
	{
		// Axis values are read here because the runnable runs later on the game thread; it
		// captures these final copies.
		final float LS_X = event.getAxisValue(MotionEvent.AXIS_X);
		final float LS_Y = event.getAxisValue(MotionEvent.AXIS_Y);
		final float RS_X = event.getAxisValue(MotionEvent.AXIS_Z);
		final float RS_Y = event.getAxisValue(MotionEvent.AXIS_RZ);
		final float LTRIGGER = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
		final float RTRIGGER = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

		if (mView != null)
		{
			mView.gameThreadQueueEvent(new Runnable()
			{
				public void run()
				{

					if ((mView.mlordrender) != null)
						mView.mlordrender.handleMotionController(LS_X, LS_Y, RS_X, RS_Y, LTRIGGER, RTRIGGER);
				}
			});
		}

		return true;
	}

	/** 获取当前可用内存的信息 */

	public int getCurFreeMemSize()
	{

		// Result is free memory in whole megabytes, raised to at least 1: 512.6 MiB gives 512 and
		// 0.6 MiB gives 1; an exception returns 0.
		int nResult = 0;
		try
		{
			// 获得可用内存信息
			ActivityManager actMgr = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);

			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			actMgr.getMemoryInfo(memoryInfo);
			// 获得可用内存的大小，单位是MByte
			long regFreeSize = memoryInfo.availMem / (1024 * 1024);

			// 返回结果强制转换为int
			nResult = (int) regFreeSize;

			// 内存不足1M时返回1M
			// return at least 1M
			if (nResult < 1)
			{
				nResult = 1;
			}

			Log.i("getCurFreeMemSize", nResult + "MByte");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return nResult;
	}

	/** 获取当前网络连接的类型名 */
	public String getCurNetWorkType()
	{
		// The empty string is returned only when the system gives no ConnectivityManager; a failed
		// query returns "invalidResult".
		String strNetworkType = "";
		ConnectivityManager connectiMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectiMgr != null)
		{
			try
			{
				NetworkInfo info = connectiMgr.getActiveNetworkInfo();
				if (null != info && info.isConnected())
				{
					String strTypeName = info.getTypeName();
					if (strTypeName.equals("WIFI"))
					{
						strNetworkType = "WIFI";
					}
					else if (strTypeName.equals("EDGE"))
					{
						strNetworkType = "EDGE";
					}
					else
					{
						strNetworkType = "OTHERS";
					}
				}
				else
				{
					strNetworkType = "no connection";
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				strNetworkType = "invalidResult";

			}
		}

		return strNetworkType;
	}

	/** 获得本机网卡MAC地址 */
	public String getMacAddress()
	{
		// Empty when no WifiManager or no connection info is available.
		String macAdress = "";
		WifiManager wifiMgr = null;
		try
		{
			wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info)
		{
			macAdress = info.getMacAddress();
		}
		return macAdress;
	}

	/**
	 * The width and height getters and getScreenResolution report orientation-independent values:
	 * 1080x1920 in portrait gives width "1920", height "1080" and resolution "1920x1080".
	 */
	public String getScreenWidthInfo()
	{
		String strWidth = "";
		try
		{
			Point point = new Point();
			getWindowManager().getDefaultDisplay().getRealSize(point);
			if (point.x > point.y)
			{

				strWidth = "" + point.x;
			}
			else
			{

				strWidth = "" + point.y;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strWidth;
	}

	public String getScreenHeightInfo()
	{
		String strHeight = "";
		try
		{
			Point point = new Point();
			getWindowManager().getDefaultDisplay().getRealSize(point);
			if (point.x > point.y)
			{

				strHeight = "" + point.y;
			}
			else
			{

				strHeight = "" + point.x;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strHeight;
	}

	public String getScreenResolution()
	{
		String strResolution = "";
		try
		{
			Point point = new Point();
			getWindowManager().getDefaultDisplay().getRealSize(point);
			if (point.x > point.y)
			{

				strResolution = point.x + "x" + point.y;

			}
			else
			{

				strResolution = point.y + "x" + point.x;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strResolution;
	}

	public String getGPUName()
	{
		String gpuName = "";
		// Dereferences mView, so this needs initializeGame to have run.
		if (mView.mlordrender != null)
		{
			gpuName = mView.mlordrender.getGPUName();
		}
		return gpuName;
	}

	public void setGPUName(String gpuName)
	{

	}

	public void setKeyboardAlreadyHide()
	{
		GameJNILib.setKeyboardAlreadyHide();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		hidePhoneVirtualKeyBoard();
	}

	/**
	 * @purpose : 沉浸式全屏, 隐藏底部导航栏和状态栏.
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void hidePhoneVirtualKeyBoard()
	{

		// Adds the immersive flags to the current ones instead of replacing them, so other
		// visibility bits set elsewhere are kept; below KitKat it does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			View decorView = getWindow().getDecorView();
			int uiOption = decorView.getSystemUiVisibility();
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOption);
		}
	}

	/**
	 * Looks resources up by name in this app's package and returns 0 when no resource matches.
	 */
	public int getUpdateResourceId(String name, String defType)
	{
		return getResources().getIdentifier(name, defType, getPackageName());
	}

	/**
	 * A missing name yields id 0, and getString(0) throws Resources.NotFoundException.
	 */
	public String getResourceString(String name, String defType)
	{
		return getString(getUpdateResourceId(name, defType));
	}

	/**
	 * Handles the single message sent when the splash delay ends; it ignores msg.what and treats
	 * any message as that signal.
	 */
	private class GameAppHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{

			getApp().runOnUiThread(new Runnable()
			{
				public void run()
				{

					FlurryManager.LogEventOnce("EVENT_UPDATEENGINEACTIVITY_START");

					long leftSpace = AndroidSystemInfo.getAvailabeSpace();
					Log.i("leftSpace", "left space= " + leftSpace);

					// Below 50 MB free (52428800), a non-cancellable dialog offers only an exit;
					// the update activity is never started.
					if (leftSpace < 50 * 1024 * 1024)
					{
						Log.e("leftSpace", "no space left space= " + leftSpace);

						final LedoDialog ledoDialog = new LedoDialog(getApp());
						ledoDialog.setTitle(getApp().getResourceString("nospacetitle", "string"));
						ledoDialog.setMessage(getApp().getResourceString("nospacemsg", "string"));
						ledoDialog.setYesOnclickListener(getApp().getResourceString("nospaceyes", "string"),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										ledoDialog.dismiss();
										getApp().finish();
										System.exit(0);
									}
								});
						ledoDialog.setSingle(true);
						ledoDialog.setCancelable(false);
						ledoDialog.show();
					}
					else
					{
						// This holds the identifier of the splashCount resource, not its text, so
						// the one-second delay applies whenever that resource exists.
						int splashCount = getApp().getUpdateResourceId("splashCount", "string");
						if (splashCount > 0)
						{
							splashHandler = new Handler();
							splashHandler.postDelayed(new Runnable()
							{
								public void run()
								{
									Intent intent = new Intent(getApp(), UpdateEngineActivity.class);
									getApp().startActivityForResult(intent, 0);
								}
							}, 1000);
						}
						else
						{
							Intent intent = new Intent(getApp(), UpdateEngineActivity.class);
							getApp().startActivityForResult(intent, 0);
						}

					}
				}
			});

		}
	}

	/**
	 * Its return value decides whether onCreate starts the splash thread itself.
	 */
	protected abstract GameAppInitType initializeSDK();

	protected abstract void initializeGameForSDK();

	protected abstract Class<?> getUpdateResourceClass();

	/**
	 * Reports true only for an active network that is both connected and in the CONNECTED state;
	 * errors count as no network.
	 */
	public static boolean checkNetwork(Context context)
	{
		boolean hasNetWork = false;
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
				{
					hasNetWork = true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return hasNetWork;
	}

	public String getChannelId()
	{
		return m_channelID;
	}

	/**
	 * Always notifies native code when the libraries are present, then chooses the exit path: a
	 * platform exit screen, a native back handler for two platforms, or the exit dialog.
	 */
	@Override
	public void onBackPressed()
	{

		if (UpdateEngineActivity.HasCopiedSo)
		{
			mView.gameThreadQueueEvent(new Runnable()
			{
				public void run()
				{
					GameJNILib.CheckDanDiantuisong();
				}
			});
		}

		// One platform ID logs out on every back press, before the exit choice is made.
		String strSuffix = JniProxy.getPlatformID();

		if (strSuffix.equals("vivo"))
		{

			JniProxy.logoutPlatform();
		}

		if (JniProxy.usePlatformExit)
		{
			JniProxy.showExitScreen();
		}
		else
		{
			// For these two platforms native code handles back itself, and nothing happens if the
			// libraries were not copied.
			if (strSuffix.equals("ldad") || strSuffix.equals("wega"))
			{
				if (UpdateEngineActivity.HasCopiedSo)
				{
					mView.gameThreadQueueEvent(new Runnable()
					{
						public void run()
						{
							GameJNILib.HandleAndroidBackPress();
						}
					});
				}
			}
			else
			{
				ExitGame();

			}
		}

	}

	/**
	 * Returns null when the asset cannot be opened; the caller owns and closes the stream.
	 */
	public InputStream GetInnerAssetFile(String _path)
	{
		InputStream is = null;

		try
		{
			is = this.getResources().getAssets().open(_path);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return is;
	}

	private BroadcastReceiver batteryLevelRcvr = null;
	private IntentFilter batteryLevelFilter = null;
	private int mCurBatteryLevel = 0;
	private int mCurBatteryStatus = 0;
	private int mCurBatteryTemperature = -1;
	private int mCurBatteryVolt = -1;
	private Intent mBatteryStatusIntent = null;

	/**
	 * Registers once: the null filter check keeps repeat calls from adding a second receiver.
	 */
	public void monitorBatteryState()
	{
		if (batteryLevelFilter == null)
		{
			batteryLevelRcvr = new BroadcastReceiver()
			{
				public void onReceive(Context context, Intent intent)
				{
					// Events before the libraries are copied and native code is initialised are
					// dropped without updating the cache.
					if (UpdateEngineActivity.HasCopiedSo)
					{
						if (mView != null && s_GameJniInited)
						{

							int rawlevel = intent.getIntExtra("level", -1);
							int scale = intent.getIntExtra("scale", -1);
							int status = intent.getIntExtra("status", -1);
							int temperature = intent.getIntExtra("temperature", -1);
							int volt = intent.getIntExtra("voltage", -1);
							int level = -1; // percentage, or -1 for unknown

							// The level becomes a percentage only with a valid scale: raw 45 on
							// scale 50 gives 90, while a missing extra leaves -1.
							if (rawlevel >= 0 && scale > 0)
							{
								level = (rawlevel * 100) / scale;
							}

							// Each value reaches native code only when it differs from the cached
							// one, so repeated broadcasts send nothing.
							if (level != mCurBatteryLevel)
							{
								mCurBatteryLevel = level;
								GameJNILib.onSetBatteryLevel(level);
							}

							if (status != mCurBatteryStatus)
							{
								mCurBatteryStatus = status;

								GameJNILib.onSetBatteryState(status);
							}

							if (temperature != mCurBatteryTemperature)
							{
								mCurBatteryTemperature = temperature;
								GameJNILib.onSetBatteryTemperature(temperature);
							}

							if (volt != mCurBatteryVolt)
							{
								mCurBatteryVolt = volt;
								GameJNILib.onSetBatteryVolt(volt);
							}

						}
					}
				}
			};

			// construct a filter for receiving ACTION_BATTERY_CHANGED
			// broadcasts
			batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// The return value is the current sticky ACTION_BATTERY_CHANGED intent, which the
			// getters fall back to before the first forwarded broadcast.
			mBatteryStatusIntent = registerReceiver(batteryLevelRcvr, batteryLevelFilter);

		}
	}

	/**
	 * A cached level of 0 counts as "not yet received", so the sticky intent is consulted; a
	 * cached -1 is returned as it is.
	 */
	public int getBatteryLevel()
	{

		if (mCurBatteryLevel != 0)
			return mCurBatteryLevel;

		if (mBatteryStatusIntent != null)
		{
			return mBatteryStatusIntent.getIntExtra("level", -1);
		}

		return mCurBatteryLevel;
	}

	/**
	 * The status uses 0 as its unset marker, while temperature and voltage use -1.
	 */
	public int getBatteryStatus()
	{
		int status = mCurBatteryStatus;
		if (mCurBatteryStatus != 0)
			return mCurBatteryStatus;

		if (mBatteryStatusIntent != null)
		{
			status = mBatteryStatusIntent.getIntExtra("status", -1);
			return status;
		}

		return status;
	}

	public int getBatteryTemperature()
	{
		int temperature = mCurBatteryTemperature;
		if (mCurBatteryTemperature != -1)
			return mCurBatteryTemperature;

		if (mBatteryStatusIntent != null)
		{
			temperature = mBatteryStatusIntent.getIntExtra("temperature", -1);
			return temperature;
		}

		return temperature;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void doLogin()
	{
		JniProxy.doLogin();
	}

	public int getBatteryVolt()
	{

		if (mCurBatteryVolt != -1)
			return mCurBatteryVolt;

		if (mBatteryStatusIntent != null)
		{
			return mBatteryStatusIntent.getIntExtra("voltage", -1);
		}

		return mCurBatteryVolt;
	}

	private native void setUpBreakpad(String path);

	/**
	 * Sends the request off the calling thread; its result and any exception are only logged,
	 * never returned.
	 */
	private static void postHttpUrl(final String path, final String postData)
	{

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					sendPOSTRequest(path, postData);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private static boolean sendPOSTRequest(String path, String postData) throws Exception
	{
		boolean success = true;
		// The body is sent as UTF-8 bytes with Content-Length set to their count, so multibyte
		// text is measured in bytes, not characters.
		byte[] data = EncodingUtils.getBytes(postData, "UTF-8");
		final URL url = new URL(path);
		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false); // 使用Post方式不能使用缓存
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length + "");

		conn.connect();
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// 将要传递的数据写入数据输出流
		out.write(data);
		// 关闭输出流
		out.close();
		// 读取响应码
		int responseCode = conn.getResponseCode();
		// Only HTTP 200 counts as success; every other status returns false, and the connection is
		// closed in both cases.
		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			// 如果连接成功排出这个url连接
			conn.disconnect();
		}
		else
		{
			conn.disconnect();
			success = false;
		}

		return success;
	}

	/**
	 * URL, post data and load type reach LedowebviewActivity through its static setters, not
	 * intent extras, and are set before the activity starts.
	 */
	public static void getHttpUrl(String fullUrl, String postData)
	{
		LedowebviewActivity.setPreLoadUrl(fullUrl);
		LedowebviewActivity.setPostData(postData);
		LedowebviewActivity.setLoadType(LOADTYPE_GET);

		Intent intent = new Intent(getApp(), LedowebviewActivity.class);
		getApp().startActivity(intent);

	}

	/**
	 * The same path with the other load type and no post data; any post data set earlier stays in
	 * LedowebviewActivity.
	 */
	public static void loadUrlWebview(String fullUrl)
	{
		LedowebviewActivity.setPreLoadUrl(fullUrl);
		LedowebviewActivity.setLoadType(LOADTYPE_BXZW);

		Intent intent = new Intent(getApp(), LedowebviewActivity.class);
		getApp().startActivity(intent);
	}

	/**
	 * The three camera entry points differ only in the select property, 1, 2 or 3, set before the
	 * activity starts.
	 */
	public static void takePicture()
	{
		CameraActivity.setSelectProperty(1);
		Intent intent = new Intent(getApp(), CameraActivity.class);
		getApp().startActivity(intent);
	}

	public static void takePhoto()
	{
		CameraActivity.setSelectProperty(2);
		Intent intent = new Intent(getApp(), CameraActivity.class);
		getApp().startActivity(intent);

	}

	public static void shareMedia()
	{
		CameraActivity.setSelectProperty(3);
		Intent intent = new Intent(getApp(), CameraActivity.class);
		getApp().startActivity(intent);

	}

	/**
	 * Searches at once when a fix already exists; otherwise the flag stays set and the location
	 * listener runs the search once a fix arrives.
	 */
	public static void StartSearch(int distance)
	{
		queryDistance = distance;
		refreshSearchRole = true;
		if (!doSearchRole())
			StartLocation();
	}

	/**
	 * Returns true only when a query was sent; a false result leaves refreshSearchRole set so the
	 * next fix retries.
	 */
	protected static boolean doSearchRole()
	{
		boolean bret = false;

		if (!refreshSearchRole)
			return bret;
		if (lp == null)
			return bret;
		// Both coordinates must be non-zero, matching the (0, 0) "no fix" start value of lp.
		if ((lp.getLatitude() != 0) && (lp.getLongitude() != 0))
		{
			refreshSearchRole = false;
			NearbySearch.NearbyQuery query = new NearbySearch.NearbyQuery();
			query.setCenterPoint(lp);
			query.setCoordType(1);
			query.setRadius(queryDistance);
			query.setTimeRange(10000);
			query.setType(NearbySearchFunctionType.DRIVING_DISTANCE_SEARCH);
			mNearbySearch.searchNearbyInfoAsyn(query);
			bret = true;
		}

		return bret;
	}

	public static void FindPOIS()
	{
		refreshPOI = true;
		StartLocation();
	}

	/**
	 * Unlike the other two requests, FindPOIS always asks for a fresh fix and never searches
	 * against the stored one directly.
	 */
	protected static boolean doFindPOIS()
	{
		boolean bret = false;
		if (!refreshPOI)
			return bret;
		if (lp == null)
			return bret;
		if ((lp.getLatitude() != 0) && (lp.getLongitude() != 0))
		{
			refreshPOI = false;
			// A new PoiSearch is built each time around the shared query, bounded by lp and the
			// current queryDistance.
			poiSearch = new PoiSearch(getApp(), query);
			poiSearch.setOnPoiSearchListener(getApp());
			poiSearch.setBound(new PoiSearch.SearchBound(lp, queryDistance));
			poiSearch.searchPOIAsyn();
			bret = true;
		}
		return bret;
	}

	public static void UploadNearByinfo(String userid)
	{
		uploaduserid = userid;
		refreshUploadInfo = true;
		if (!doUploadNearByinfo())
			StartLocation();
	}

	/**
	 * Returns false for an empty user ID, no pending upload or no fix; the upload itself completes
	 * asynchronously.
	 */
	protected static boolean doUploadNearByinfo()
	{
		boolean bret = true;
		if ("".equals(uploaduserid))
			return false;
		if (!refreshUploadInfo)
			return false;
		if (lp == null)
			return false;

		if ((lp.getLatitude() != 0) && (lp.getLongitude() != 0))
		{
			refreshUploadInfo = false;

			UploadInfo loadInfo = new UploadInfo();
			loadInfo.setCoordType(1);
			loadInfo.setPoint(lp);
			loadInfo.setUserID(uploaduserid);
			mNearbySearch.uploadNearbyInfoAsyn(loadInfo);

		}
		else
			bret = false;

		return bret;
	}

	public static void ClearNearSearchInfo()
	{
	}

	/**
	 * True when either the GPS or the network provider is on.
	 */
	public static boolean IsLocationEnabled()
	{
		LocationManager locationManager = (LocationManager) getApp().getSystemService(Context.LOCATION_SERVICE);

		// 获取GPS信息是否可用
		boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// 获取网络信息是否可用
		boolean isNetWorkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return isGPSProviderEnabled || isNetWorkProviderEnabled;
	}

	public static void LogForLedoCrashSDK(String strlog)
	{
	}

	public static void AndroidLogMessage(String logstr, int level)
	{
	}

	@Override
	public void onNearbyInfoSearched(NearbySearchResult nearbySearchResult, int resultCode)
	{
		// Any code other than 1000, or a null result, is dropped without notifying native code.
		if (resultCode != 1000)
		{
			return;
		}
		if (nearbySearchResult == null)
		{
			return;
		}
		if (nearbySearchResult.getNearbyInfoList() != null && nearbySearchResult.getNearbyInfoList().size() > 0)
		{

			StringBuilder roles = new StringBuilder();
			int count = 0;
			// Forwards at most 50 users as "id,distance@" entries, for example "u1,120@u2,350@".
			for (int i = 0; i < nearbySearchResult.getNearbyInfoList().size(); i++)
			{
				NearbyInfo nearbyInfo = nearbySearchResult.getNearbyInfoList().get(i);
				roles.append(nearbyInfo.getUserID());
				roles.append(",");
				roles.append(String.valueOf(nearbyInfo.getDistance()));
				roles.append("@");
				count++;
				if (count >= 50)
					break;
			}

			if (roles.length() > 0)
			{
				try
				{
					GameJNILib.OnNearByUser(roles.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onUserInfoCleared(int resultCode)
	{

	}

	@Override
	public void onNearbyInfoUploaded(int resultCode)
	{

	}

	@Override
	public void onPoiItemSearched(PoiItem poiitem, int rcode)
	{

	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode)
	{
		if (rcode != 1000)
		{
			return;
		}

		if (result != null && result.getQuery() != null)
		{
			// Results for any other query object are ignored, so only searches built on the shared
			// query reach native code.
			if (result.getQuery().equals(query))
			{
				poiResult = result;
				poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
				List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有一些搜索建议，如果搜索到数据，这个字段是空的。

				StringBuilder addresses = new StringBuilder();

				if (poiItems != null && poiItems.size() > 0)
				{
					int count = 0;
					for (int i = 0; i < poiItems.size(); i++)
					{
						PoiItem item = poiItems.get(i);
						addresses.append(item.getTitle());
						addresses.append("#_#");
						addresses.append(item.getProvinceName());
						addresses.append("#_#");
						addresses.append(item.getCityName());
						addresses.append("#_#");
						addresses.append(item.getSnippet());
						addresses.append("#_#");
						addresses.append(item.getPoiId());
						addresses.append("#_#");
						addresses.append(String.valueOf(item.getDistance()));
						addresses.append("@");
						count++;
						// At most 10 POIs are sent, although a page holds 20; fields are joined by
						// "#_#" and each entry ends with "@".
						if (count >= 10)
							break;
					}

				}

				if (addresses.length() > 0)
				{
					try
					{
						GameJNILib.OnNearByResult(addresses.toString());
					}
					catch (Exception e)
					{

						e.printStackTrace();
					}
				}
			}
		}
	}

	private static AMapLocationClient locationClient = null;

	/**
	 * Only drops the reference; the client is not stopped or destroyed here.
	 */
	private void destroyLocation()
	{
		if (null != locationClient)
		{
			locationClient = null;
		}
	}

	/**
	 * Handles the one-shot fix: stores it in lp, reports city and district, runs whichever
	 * requests are pending, then stops; a failed fix only stops.
	 */
	static AMapLocationListener locationListener = new AMapLocationListener()
	{

		@Override
		public void onLocationChanged(AMapLocation loc)
		{

			if (null != loc)
			{
				// 解析定位结果
				int errorCode = loc.getErrorCode();
				if (0 == errorCode)
				{
					String address = loc.getAddress();
					String country = loc.getCountry();
					String province = loc.getProvince();
					String city = loc.getCity();
					String district = loc.getDistrict();
					String street = loc.getStreet();
					String streetNum = loc.getStreetNum();
					String cityCode = loc.getCityCode();
					String adCode = loc.getAdCode();
					String AoiName = loc.getAoiName();

					lp.setLatitude(loc.getLatitude());
					lp.setLongitude(loc.getLongitude());

					// Uses the same native callback as the nearby user list; the "mylocation@"
					// prefix sets this message apart from user entries.
					StringBuilder myLocation = new StringBuilder();
					myLocation.append("mylocation@");
					myLocation.append(loc.getCity());
					myLocation.append("@");
					myLocation.append(loc.getDistrict());

					if (myLocation.length() > 0)
					{

						try
						{
							GameJNILib.OnNearByUser(myLocation.toString());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}

					// Each call checks its own refresh flag, so only the requests made before this
					// fix are sent.
					doUploadNearByinfo();
					doSearchRole();
					doFindPOIS();

					// Clears isLocateNow so the next StartLocation call can request a new fix.
					StopLocation();
				}
				else
				{
					// 定位失败
					Log.e(TAG, "onLocationChanged : " + loc.getErrorInfo());
					StopLocation();
				}
			}
		}
	};

	/**
	 * High accuracy with GPS first, address lookup on, one fix only, and a 30000 ms HTTP timeout.
	 */
	private static AMapLocationClientOption getDefaultOption()
	{
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mOption.setGpsFirst(true);
		mOption.setHttpTimeOut(30000);
		mOption.setInterval(2000);
		mOption.setNeedAddress(true);
		mOption.setOnceLocation(true);
		mOption.setOnceLocationLatest(false);
		// The protocol is a static setting on the option class and so applies to every client, not
		// only to this option object.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
		mOption.setSensorEnable(false);
		mOption.setWifiScan(true);
		mOption.setLocationCacheEnable(true);
		return mOption;
	}

	public static void StartLocation()
	{

		// While a request is running further calls are ignored; pending work still runs when the
		// current fix arrives, since it only depends on the flags.
		if(!isLocateNow) {

			StopLocation();

			isLocateNow = true;
			// Each request builds a new client, and the previous one is only stopped.
			locationClient = new AMapLocationClient(getApp());
			locationClient.setLocationOption(getDefaultOption());
			locationClient.setLocationListener(locationListener);
			locationClient.startLocation();

		}

	}

	/**
	 * Safe to call with no client; it always clears the in-progress flag.
	 */
	private static void StopLocation()
	{
		if (locationClient != null)
			locationClient.stopLocation();
		isLocateNow = false;
	}

	/**
	 * Reports the value read in onCreate, which stays the same for the rest of the process.
	 */
	public static boolean IsFirstRun()
	{
		return m_bFirstRun;
	}

}
