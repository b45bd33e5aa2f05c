package com.dorrolin.update;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrolin.game.GameApp;
import com.dorrolin.game.GameJNILib;
import com.dorrolin.game.JniProxy;
import com.dorrolin.game.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The update screen GameApp starts after the splash. It asks the update server for the app's
 * version (off the UI thread); a newer one starts AppUpdateService, whose progress
 * UpdateProgressReciever shows; otherwise it returns 99999999 and GameApp starts the game.
 * Its statics serve the engine's files and downloads.
 */
public class UpdateEngineActivity extends Activity {
	public static final int RESULT_START_GAME = 99999999;

	/** True once the game library is in place, after the update step. */
	public static boolean HasCopiedSo = false;

	public static Intent mAppUpdateServiceIntent = null;

	/** Download results waiting for the engine; GameThread.updateDownloadURLStatus hands them on. */
	public static final ConcurrentLinkedQueue<Runnable> mUrlDownloadStatus = new ConcurrentLinkedQueue<Runnable>();

	private static Properties mProperties = null;

	private static UpdateEngineActivity sActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateengine);
		sActivity = this;
		JniProxy.currentActivity = this;
		new Thread(new Runnable() {
			public void run() {
				final boolean hasNewVersion = AppUpdateManager.hasNewVersion(UpdateEngineActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						if (hasNewVersion) {
							startAppUpdate();
						} else {
							HasCopiedSo = true;
							setResult(RESULT_START_GAME);
							finish();
						}
					}
				});
			}
		}).start();
	}

	private void startAppUpdate() {
		registerReceiver(new UpdateProgressReciever(), new IntentFilter("android.intent.action.UPDATE_RECEIVER"));
		mAppUpdateServiceIntent = new Intent(this, AppUpdateService.class);
		startService(mAppUpdateServiceIntent);
	}

	@Override
	protected void onDestroy() {
		if (sActivity == this)
			sActivity = null;
		super.onDestroy();
	}

	/** The app's private data directory, without a trailing separator. */
	public static String getAppPrivateDir() {
		return GameApp.getApp().getApplicationInfo().dataDir;
	}

	/** Where the game's files go: external files dir if there is one, else the files dir; null before the app exists. */
	public static String getAssetsOutDir() {
		GameApp app = GameApp.getApp();
		if (app == null)
			return null;
		File dir = app.getExternalFilesDir(null);
		return (dir != null ? dir : app.getFilesDir()).getAbsolutePath();
	}

	/** Where the assets of the APK go when copied out. */
	public static String getApkDir() {
		return getAssetsOutDir() + "/apk";
	}

	public static void RemoveDir(String path) {
		GameApp.getApp().deleteFile(new File(path));
	}

	/** The url list last read by DownloadOneFileByAsyn, null before. */
	public static Properties getmProperties() {
		return mProperties;
	}

	/**
	 * Reads the url list lstFile (key=url lines) from the update server, then downloads the url
	 * under urlKey to outDir/outFile in the assets-out dir; the result reaches the engine through
	 * NotifyUrlDownloadSuc/Size/Failed.
	 */
	public static void DownloadOneFileByAsyn(final String lstFile, final String urlKey, final String outFile, final String outDir) {
		new Thread(new Runnable() {
			public void run() {
				String url = null;
				try {
					GameApp app = GameApp.getApp();
					URL lst = new URL(app.getString(app.getUpdateResourceId("update_url", "string")) + lstFile);
					HttpURLConnection conn = (HttpURLConnection) lst.openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(20 * 1000);
					Properties properties = new Properties();
					InputStream in = conn.getInputStream();
					properties.load(in);
					in.close();
					conn.disconnect();
					mProperties = properties;
					url = properties.getProperty(urlKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (url == null) {
					NotifyUrlDownloadFailed(outFile, 0);
				} else {
					AsynFileDownloader.StartDownloadUrl(url, getAssetsOutDir() + "/" + outDir, outFile, 20 * 1000, 0);
				}
			}
		}).start();
	}

	public static void NotifyUrlDownloadSuc(final String fileName, final int index) {
		mUrlDownloadStatus.add(new Runnable() {
			public void run() {
				GameJNILib.OnDownloadURLSuc(fileName, index);
			}
		});
	}

	public static void NotifyUrlDownloadSize(final int size, final String fileName) {
		mUrlDownloadStatus.add(new Runnable() {
			public void run() {
				GameJNILib.OnDownloadURLSizeChanged(size, fileName);
			}
		});
	}

	public static void NotifyUrlDownloadFailed(final String fileName, final int status) {
		mUrlDownloadStatus.add(new Runnable() {
			public void run() {
				GameJNILib.OnDownloadURLFailed(fileName, status);
			}
		});
	}

	/** The update screen's progress in percent; callable from any thread. */
	public static void NotifyStep(final int percent) {
		final UpdateEngineActivity activity = sActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					((ProgressBar) activity.findViewById(R.id.progressBar1)).setProgress(percent);
				}
			});
		}
	}

	public static void NotifyDownLoadSize(final String size) {
		final UpdateEngineActivity activity = sActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					((TextView) activity.findViewById(R.id.progresstext)).setText(size);
				}
			});
		}
	}

	public static void NotifyDownloadNoSpace() {
		final UpdateEngineActivity activity = sActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					((TextView) activity.findViewById(R.id.textViewInfo)).setText(R.string.no_space_tip);
				}
			});
		}
	}
}
