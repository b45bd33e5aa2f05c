/*
 * Shows a web page or pings a URL, chosen by static settings that a caller fills in before launch.
 * With loadType "get" the preLoadUrl gets one HTTP GET on a background thread and the WebView
 * stays empty. With "bxzw" the URL loads in the WebView, where an SSL error raises a dialog and
 * the load is cancelled. The exit button asks for confirmation through LedoDialog before
 * finishing.
 */
package com.dorrolin.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;

import java.net.HttpURLConnection;
import java.net.URL;

public class LedowebviewActivity extends Activity {
	private static final String TAG = "LedowebviewActivity:";
	private static final String LOADTYPE_GET = "get";
	private static final String LOADTYPE_BXZW = "bxzw";

	/**
	 * Points at the most recently created instance, which dialogs and listeners use as their
	 * context and to finish.
	 */
	private static Activity thisActivity = null;

	private static WebView ledoWebView = null;
	private static Button ledoWebViewExtBtn = null;
	private static String preLoadUrl = null;
	private static String postData = null;
	private static String loadType = null;

	public static String getPreLoadUrl() {
		return preLoadUrl;
	}

	public static void setPreLoadUrl(String preLoadUrl) {
		LedowebviewActivity.preLoadUrl = preLoadUrl;
	}

	public static String getPostData() {
		return postData;
	}

	public static void setPostData(String postData) {
		LedowebviewActivity.postData = postData;
	}

	public static String getLoadType() {
		return loadType;
	}

	public static void setLoadType(String loadType) {
		LedowebviewActivity.loadType = loadType;
	}

	public static void setThisActivity(Activity thisActivity) {
		LedowebviewActivity.thisActivity = thisActivity;
	}

	public Activity getThisActivity() {
		return thisActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ledo_webview);

		thisActivity = this;

		ledoWebView = (WebView) findViewById(R.id.ledowebView);
		ledoWebView.getSettings().setJavaScriptEnabled(true);
		// loadType must be set before the activity starts, or this line throws.
		if (loadType.equals(LOADTYPE_GET)) {
			// Off the UI thread, where Android refuses network calls.
			new Thread(new Runnable() {
				public void run() {
			try {
				// The returned status is dropped, so a failure shows only as a printed stack
				// trace.
				sendGETRequest(preLoadUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
				}
			}).start();
		}
		if (loadType.equals(LOADTYPE_BXZW)) {
			loadUrlWebview(preLoadUrl);
		}

		ledoWebViewExtBtn = (Button) findViewById(R.id.ledowebviewfinish);
		ledoWebViewExtBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg) {
				// A new dialog is built on each tap, with its texts looked up by resource name.
				final LedoDialog ledoDialog = new LedoDialog(thisActivity);
				ledoDialog.setMessage(GameApp.getApp().getResourceString("exitwebview", "string"));
				ledoDialog.setYesOnclickListener(GameApp.getApp().getResourceString("exitwebviewyes", "string"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ledoDialog.dismiss();
								// Loading a blank page replaces the current page before the
								// activity closes.
								loadUrlWebview("about:blank");
								thisActivity.finish();
							}
						});
				ledoDialog.setNoOnclickListener(GameApp.getApp().getResourceString("exitwebviewno", "string"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ledoDialog.dismiss();
							}
						});
				// Not cancelable, so only the two buttons close the dialog.
				ledoDialog.setCancelable(false);

				ledoDialog.show();
			}
		});

	}

	/**
	 * Each call starts the load and then installs a fresh client. The SSL dialog is single-button,
	 * so only its yes handler can be reached, and it cancels the failed load.
	 */
	protected void loadUrlWebview(String url) {

		ledoWebView.loadUrl(url);
		ledoWebView.setWebViewClient(new LedoWebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				final LedoDialog ledoDialog = new LedoDialog(thisActivity);
				ledoDialog.setMessage(GameApp.getApp().getResourceString("sslinvalid", "string"));
				ledoDialog.setYesOnclickListener(GameApp.getApp().getResourceString("sslinvalidyes", "string"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ledoDialog.dismiss();
								handler.cancel();
							}
						});
				ledoDialog.setNoOnclickListener(GameApp.getApp().getResourceString("sslinvalidno", "string"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ledoDialog.dismiss();
								handler.cancel();
							}
						});
				ledoDialog.setSingle(true);
				ledoDialog.setCancelable(false);
				ledoDialog.show();
			}
		});
	}

	/**
	 * Opens a connection with a 5-second connect timeout, reads the status and disconnects,
	 * returning true only for 200. A bad URL or a network failure throws to the caller.
	 */
	private static boolean sendGETRequest(String getUrl) throws Exception {
		URL url = new URL(getUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		conn.disconnect();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			return true;
		} else {
			return false;
		}
	}
}
