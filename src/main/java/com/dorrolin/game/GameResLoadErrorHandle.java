/*
 * Shows a modal resource-error dialog on the UI thread and ends the app when it is confirmed. Its
 * texts come from update resources. Its single button logs an event, deletes the assets output
 * directory, releases JniProxy, finishes the activity and exits the process.
 */
package com.dorrolin.game;

import android.content.DialogInterface;

import com.dorrolin.update.UpdateEngineActivity;

public class GameResLoadErrorHandle {
	public static void showMessageBox() {
		// resLoadErrorHandle posts to the UI thread again, so the dialog appears one UI-loop turn
		// after this call.
		GameApp.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resLoadErrorHandle();
			}
		});
	}

	private static void terminateProcess() {
		FlurryManager.LogEvent("EVENT_GAMERESLOADERROR_TERMINATE_PROCESS");
		String assetsOutDir = GameApp.getAssetsOutDir();
		// These steps must come before System.exit, since nothing after exit runs.
		UpdateEngineActivity.RemoveDir(assetsOutDir);
		JniProxy.release();
		GameApp.getApp().finish();
		System.exit(0);
	}

	public static void resLoadErrorHandle() {
		GameApp.getApp().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GameApp context = GameApp.getApp();
				String Ok = context.getString(context.getUpdateResourceId(
						"strinfo_res_error_verify", "string"));
				String errMsg = context.getString(context.getUpdateResourceId(
						"strinfo_res_error", "string"));
				final LedoDialog ledoDialog = new LedoDialog(GameApp.getApp());
				ledoDialog.setMessage(errMsg);
				ledoDialog.setYesOnclickListener(Ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ledoDialog.dismiss();
								terminateProcess();
							}
						});
				ledoDialog.setSingle(true);
				// With cancel disabled, the back key cannot close the dialog, so the button, and
				// thus termination, is the only way out.
				ledoDialog.setCancelable(false);
				ledoDialog.show();
			}
		});
	}
}
