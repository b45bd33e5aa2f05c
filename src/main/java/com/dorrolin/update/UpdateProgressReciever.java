/*
 * Reacts to broadcasts that carry an int "flag". DOWNLOADING shows or updates a progress dialog.
 * DOWNLOAD_COMPLETE closes it, starts the APK install and shows a prompt that repeats the install.
 * DOWNLOAD_FAIL shows a dialog whose button stops the update service, shuts the pool and exits the
 * process. The texts come from resources, with built-in fallbacks.
 */
package com.dorrolin.update;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrolin.game.GameApp;
import com.dorrolin.game.JniProxy;
import com.dorrolin.game.LedoDialog;

import java.io.File;
import java.lang.reflect.Field;

public class UpdateProgressReciever extends BroadcastReceiver {
	/**
	 * Created on the first DOWNLOADING broadcast this receiver instance handles, and reused after
	 * that.
	 */
	private ProgressDialog m_ProDialog;
	@Override
	public void onReceive(Context context, Intent intent) {
		String strGameName;
		String strDownloadFinishTip2;
		String strSure;
		String strDownloadFail;
		String strNetConRetryTip;
		String strUpdatingTip;
		// All six strings are looked up together; any exception switches all of them to the
		// fallback texts.
		try
		{
			strGameName = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_game_name", "string"));
			strDownloadFinishTip2 = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_download_finish_tip2", "string"));
			strSure = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_sure", "string"));
			strDownloadFail = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_download_fail", "string"));
			strNetConRetryTip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_net_connect_retry_tip", "string"));
			strUpdatingTip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_updating_tip", "string"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			strGameName = "拳皇世界";
			strDownloadFinishTip2 = "下载成功，点击确定安装！";
			strSure = "确定";
			strDownloadFail = "下载失败";
			strNetConRetryTip = "请确认网络连通后，开启客户端重试！";
			strUpdatingTip = "正在更新，进度：";
		}
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when "flag" is absent, which falls to the default case.
		int flag = bundle.getInt("flag");
		switch(flag){
		case AppUpdateService.updateRunnable.DOWNLOAD_COMPLETE:
		{
			if(m_ProDialog != null)
				m_ProDialog.dismiss();
			//安装APK
			String localApkName = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("local_apkName", "string"));
			Uri uri = null;
			File file = null;
			// The APK is looked for under AppUpdateManager.m_DownloadDir in the external files
			// directory when one exists, otherwise in internal storage. If no file is there, the
			// "urifile" extra is used instead.
			if(GameApp.getApp().getExternalFilesDir(null) != null)
			{
				File dir = new File(GameApp.getApp().getExternalFilesDir(null).getAbsolutePath(),AppUpdateManager.m_DownloadDir);		
				file = new File (dir.getPath(),localApkName);
			}
			else
			{
				File dir = new File(GameApp.getApp().getFilesDir().getAbsolutePath(),AppUpdateManager.m_DownloadDir);				
				file = new File (dir.getPath(),localApkName);
			}    		
            if (file.exists())
            	uri = Uri.fromFile(file);	
            else
            	uri = (Uri) bundle.get("urifile");
            final Intent installIntent = new Intent(Intent.ACTION_VIEW);  
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");  
            // The installer is opened at once, and the dialog's button opens it again.
            JniProxy.currentActivity.startActivity(installIntent);
            final LedoDialog ledoDialog = new LedoDialog(JniProxy.currentActivity);
            ledoDialog.setTitle(strGameName);
            ledoDialog.setMessage(strDownloadFinishTip2);
            ledoDialog.setYesOnclickListener(strSure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ledoDialog.dismiss();
					JniProxy.currentActivity.startActivity(installIntent);
					try {
             			// Clears the mShowing field declared on the dialog's superclass through
             			// reflection; a missing field or an access error is only printed.
             			Class<?> superclass = dialog.getClass().getSuperclass();
             			Field mShowing = superclass.getDeclaredField("mShowing");
        				mShowing.setAccessible(true);
        				mShowing.set(dialog, false);
             		} catch (NoSuchFieldException e) {
             			e.printStackTrace();
             		} catch (IllegalArgumentException e) {
             			e.printStackTrace();
             		} catch (IllegalAccessException e) {
             			e.printStackTrace();
             		}
						
				}
			});
            ledoDialog.setSingle(true);
            // Non-cancelable, so the only way out is the button.
            ledoDialog.setCancelable(false);
            ledoDialog.show();   
			break;
		}				
		case AppUpdateService.updateRunnable.DOWNLOAD_FAIL:
		{
			if (m_ProDialog != null)
				m_ProDialog.dismiss();
			final LedoDialog ledoDialog = new LedoDialog(JniProxy.currentActivity);
			ledoDialog.setTitle(strDownloadFail);
            ledoDialog.setMessage(strNetConRetryTip);
            ledoDialog.setYesOnclickListener(strSure, new DialogInterface.OnClickListener() {
	 				
	 				@Override
	 				public void onClick(DialogInterface dialog, int which) {
	 					ledoDialog.dismiss();
	 					
	 					// Exit order: stop the service if it was started, shut down the pool,
	 					// release the native proxy, finish the app, then end the process.
	 					if(UpdateEngineActivity.mAppUpdateServiceIntent != null)
	 					{
	 						GameApp.getApp().stopService(UpdateEngineActivity.mAppUpdateServiceIntent);
	 					}
	 					AsynFileDownloader.ShutDown();

	 					JniProxy.release();
	 					GameApp.getApp().finish();
	 					System.exit(0);

	 				}
 			});

			ledoDialog.setSingle(true);
			ledoDialog.setCancelable(false);
			ledoDialog.show();			
			break;
		}
		case AppUpdateService.updateRunnable.DOWNLOADING:
		{
			String progress = bundle.getString("progress");
			if(m_ProDialog != null)
			{
				m_ProDialog.setMessage(strUpdatingTip + progress);
			}
			else
			{
				// Created indeterminate, with the progress text appended to the updating tip.
				m_ProDialog = ProgressDialog.show(JniProxy.currentActivity, "", strUpdatingTip+progress,true);			
			}
			break;		
		}
		default:break;
		}
	}
}
