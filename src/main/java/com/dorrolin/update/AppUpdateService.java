/*
 * Downloads the update APK in the background, resuming a partial file with an HTTP Range request.
 * Progress is reported both as a system notification and as UPDATE_RECEIVER broadcasts.
 * onStartCommand picks the target file under external storage, or internal files when external is
 * unavailable, posts a 0% notification and starts updateRunnable on a new thread. That thread
 * writes the file and posts the outcome to updateHandler. On success the handler swaps the
 * notification for one that opens the package installer, broadcasts the file URI and stops the
 * service; on failure it broadcasts DOWNLOAD_FAIL and stops.
 */
package com.dorrolin.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorrolin.game.FlurryManager;
import com.dorrolin.game.GameApp;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateService extends Service {
    private File updateDir = null;
    private File updateFile = null;
    //intent and pendingintent are used in notification    
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    
    /**
     * Byte count at the last progress notification, used to throttle updates to one per more than
     * 10000 new bytes. It belongs to the service and onStartCommand does not reset it.
     */
    private long mLastNotifiedSize = 0;

    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {
        String localApkName=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("local_apkName", "string"));
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback. Both branches place the APK in the m_DownloadDir subfolder named by
        // AppUpdateManager.
        if(GameApp.getApp().getExternalFilesDir(null) != null) {
            updateDir = new File(GameApp.getApp().getExternalFilesDir(null).getAbsolutePath(), AppUpdateManager.m_DownloadDir);//定义路径  
            updateFile = new File(updateDir.getPath(), localApkName);//定义APK路径  
        }
        else {
            updateDir = new File(GameApp.getApp().getFilesDir().getAbsolutePath(), AppUpdateManager.m_DownloadDir);//定义路径  
            updateFile = new File(updateDir.getPath(), localApkName);//定义APK路径  
        }
        
                 //设置点击通知后跳转        
        updateIntent = new Intent(this,GameApp.getApp().getClass());  
        // Until the download finishes, tapping the notification starts the class of
        // GameApp.getApp(). updateHandler later replaces this PendingIntent with an install
        // intent.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);//设置上述跳转为PendingIntent      
        //发出“正在下载”的通知               
        String strGameName = "";
        try {
        	strGameName = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_game_name", "string"));
		} catch (Exception e) {
			e.printStackTrace();
			// Hard-coded fallback title used when the resource lookup throws.
			strGameName = "拳皇世界";
		}
        startNotify(this,strGameName,"0%",updatePendingIntent); 
        
        new Thread(new updateRunnable()).start();//启动新线程下载软件        
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
    
//  推送一个通知。  
    public void startNotify(Context context,CharSequence title,CharSequence text, PendingIntent contentIntent) {
      
        int version=android.os.Build.VERSION.SDK_INT;  
        // Below Honeycomb no notification is shown at all. API 11 to 15 builds with
        // getNotification, and 16 and up with build.
        if(version<Build.VERSION_CODES.HONEYCOMB) return;  
        else if(version<Build.VERSION_CODES.JELLY_BEAN)Notify11_15(context,title,text,contentIntent,System.currentTimeMillis());  
        else Notify16_(context,title,text,contentIntent,System.currentTimeMillis());  
    
    } 
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)  
    public static void Notify11_15(Context context,CharSequence title,CharSequence text,PendingIntent contentIntent,long when) {   
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);   
    	int icon=GameApp.getApp().getUpdateResourceId("icon", "drawable");
        Notification.Builder nb= new Notification.Builder(context)  
        			.setAutoCancel(true)
                	.setContentTitle(title)  
                	.setContentText(text)  
                	.setContentIntent(contentIntent)  
                	.setSmallIcon(icon)  
                	.setWhen(when)
                    .setOngoing(true)
                	;
        // Every notification uses id 0, so each progress update replaces the previous one rather
        // than stacking.
        Notification no=nb.getNotification() ;  
        // Assigning flags replaces any bits the builder set, including the ongoing flag from
        // setOngoing, and leaves only auto-cancel.
        no.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, no);   
    } 
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)  
    public static void Notify16_(Context context,CharSequence title,CharSequence text,PendingIntent contentIntent,long when) {   
          NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);      
          int icon=GameApp.getApp().getUpdateResourceId("icon", "drawable");
          Notification.Builder nb= new Notification.Builder(context)  
          			.setAutoCancel(true)
                    .setContentTitle(title)  
                    .setContentText(text)  
                    .setContentIntent(contentIntent)  
                    .setSmallIcon(icon)  
                    .setWhen(when);
          Notification no=nb.build() ;   
          no.flags = Notification.FLAG_AUTO_CANCEL;
          notificationManager.notify(0, no);   
    }
    //用于接收下载进程信息的Handler的what值常量    
    public class updateRunnable implements Runnable {  

        /**
         * what values for updateHandler messages, also sent as the "flag" extra of the broadcasts.
         */
        public static final int DOWNLOAD_COMPLETE = 0;    
        public static final int DOWNLOAD_FAIL = 1;    
        public static final int DOWNLOADING = 2;    
        
        /**
         * Returns how many bytes the local file holds after the call, counting any earlier partial
         * download. run treats a positive value as success.
         */
        public long downloadUpdateFile( String downloadUrl, File saveFile ) throws Exception{
            long totalSize = 0; //已下载文件的大小
            long currentSize = 0; //当前进度表
            
            InputStream is = null ;
            if( saveFile.exists() ){ //如果文件已经存在则获取文件的字节长度（当前已下载文件长度）
                currentSize = saveFile.length();
            }
            // totalSize starts at the existing length, so progress includes bytes saved by an
            // earlier run.
            totalSize = currentSize;

            
            //计算从服务器下载的文件的总大小
            long downloadFileSize = GetDownloadFileSize(downloadUrl);
            // The size probe is a separate request without Range, so it reports the full file
            // length. A value of 0 or -1 (failed or unknown) aborts.
            if (downloadFileSize <= 0) {
                throw new Exception("fail!");
            }
            //当从服务器下载的文件大于当前文件的容量时才继续下载
            if ( downloadFileSize > currentSize ) {
                // When the local file already holds at least the probed size, nothing is fetched.
                // Its length is returned instead, and run reports that as complete.
                HttpURLConnection httpConnection = null;
                RandomAccessFile fos = null;
                try {
                    URL url = new URL( downloadUrl );
                    httpConnection = (HttpURLConnection) url.openConnection();
                    //设置用户代理  
                    httpConnection.setRequestProperty("User-Agent", "PacificHttpClient"); 
                    //断点续问，设置本地文件的长度  
                    if( currentSize > 0 ){
                        // Resume request: a 4096-byte partial file sends "bytes=4096-", asking
                        // only for the rest.
                        httpConnection.setRequestProperty("Range", "bytes=" + currentSize + "-");  
                    }
                  //设置应接收连接的超时时间（以毫秒为单位）  
                    httpConnection.setConnectTimeout(10 * 1000);  
                    //设置读取远程返回的数据是的超时时间（以毫秒为单位）  
                    httpConnection.setReadTimeout(20 * 1000);  
                    
                    
                    // A 200 instead of 206 means the server ignored Range and is sending the whole
                    // file. Counting restarts at 0, and the seek below then writes from the start.
                    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        totalSize = currentSize = 0;
                    }
                    long updateTotalSize = httpConnection.getContentLength();
                    // The Content-Length of a 206 covers only the remainder, so the bytes already
                    // saved are added back to get the full size. For example, 6 MB remaining after
                    // 4 MB saved shows 10.00MB.
                    updateTotalSize += currentSize;
                    double totalSizeMB = updateTotalSize / 1024.0 / 1024.0;
                    String strTotalSizeMB =  String.format("%.2f", totalSizeMB) + "MB";
                    
                    
                    if (httpConnection.getResponseCode()/100 == 4 || httpConnection.getResponseCode()/100 == 5) {
                        throw new Exception("fail!");
                    }
                    is = httpConnection.getInputStream(); //获取远程连接的输入流                    
                    // "rw" keeps the existing bytes, and the seek places new data right after
                    // them.
                    fos = new RandomAccessFile( saveFile, "rw" );//以可读写的模式打开本地文件  
                    fos.seek( currentSize );//将文件指定到上次下载处
                    byte[] buffer = new byte[1024 * 4];
                    int readsize = 0;
                    
                    // 进度条提示
                	String strIsDownloading = "";
                	try {
    					strIsDownloading = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_downloading_tip", "string"));
    				} catch (Exception e) {
    					e.printStackTrace();
    					strIsDownloading = "正在下载";
    				}
                    
                    while( ( readsize = is.read(buffer) ) > 0 ){
                        fos.write(buffer, 0, readsize);
                        totalSize += readsize;
                        //在手机载体中显示进度
                        if (totalSize -mLastNotifiedSize > 10000) {
                        	mLastNotifiedSize = totalSize;
                        	double downSizeMB = totalSize / 1024.0 / 1024.0;
                        	
                        	
                        	// For example, 5242880 of 10485760 bytes gives "5.00MB/10.00MB
                        	// 50.00%".
                        	String strProgress =  String.format("%.2f", downSizeMB) + "MB/" + strTotalSizeMB;
                        	strProgress += "  ";
                        	double progressFloat = (double) totalSize / updateTotalSize * 100.0;
                            strProgress += String.format("%.2f", progressFloat) + "%";
                            startNotify(AppUpdateService.this,strIsDownloading, strProgress, updatePendingIntent);
                            
                            //将下载的进度发送给Activity
                            Intent intent = new Intent(); 
                            // Receivers of this action get the same progress text that the
                            // notification shows.
                            intent.setAction("android.intent.action.UPDATE_RECEIVER");
                            intent.putExtra("flag", DOWNLOADING); 
                            intent.putExtra("progress", strProgress);  
                            sendBroadcast(intent);  
                        }
                    }
                } finally {
                    // Cleanup runs both on success and on exceptions, which still propagate to
                    // run.
                    if(httpConnection != null) httpConnection.disconnect();
                    if(is != null) is.close();
                    if(fos != null) fos.close();
                }
            }
            return totalSize;
        }
          
        @Override    
        public void run() {    
            //创建Message，并设置what为DOWNLOAD_COMPLETE    
            Message message = updateHandler.obtainMessage();    
            // The message starts as success and is switched to DOWNLOAD_FAIL only in the catch.
            message.what = DOWNLOAD_COMPLETE;    
                
            try{    
                //如果保存APK的文件夹不存在，则创建该文件夹，在创建文件                                              
                if (!updateDir.exists()) {  
                    updateDir.mkdirs();  
                }  
                if (!updateFile.exists()) {  
                    // The empty file has length 0, so downloadUpdateFile requests the whole file.
                    updateFile.createNewFile();  
                }
                
                // When the download returns 0, no message is sent, so the service keeps running
                // with its last notification.
                if(downloadUpdateFile(AppUpdateManager.m_APKURL, updateFile) > 0){
                    updateHandler.sendMessage(message);  
                }
            //下载中出现异常，设置message.what为DOWNLOAD_FAIL，并通知updateHandler    
            } catch (Exception ex) {    
                ex.printStackTrace();    
                message.what = DOWNLOAD_FAIL;    
                // send message to updateHandler    
                updateHandler.sendMessage(message);    
            }    
        }    
        
        /**
         * The no-argument Handler binds to the looper of the thread that builds the runnable, the
         * one running onStartCommand. handleMessage therefore runs there, not on the download
         * thread.
         */
        private Handler updateHandler = new Handler() {    
            public void handleMessage(Message msg) {    
            	
            	// 通知栏提示文本
            	String strGameName = "", strFinishTip = "", strFailTip = "";
            	try {
					strGameName = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_game_name", "string"));
					strFinishTip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_download_finish_tip", "string"));
	            	strFailTip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_download_fail_tip", "string"));
				} catch (Exception e) {
					e.printStackTrace();
					strGameName = "拳皇世界";
		        	strFinishTip = "下载完成,点击安装。";
		        	strFailTip = "下载失败，请重新开启客户端重试";
				}
            	
                switch (msg.what) {    
                case DOWNLOAD_COMPLETE:
                	// 提示下载完毕提示用户点击安装
                	Uri uri = Uri.fromFile(updateFile);  
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);    
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");    
                    // Replaces the field so that tapping the finished notification opens the
                    // installer for this file.
                    updatePendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);    
                    startNotify(AppUpdateService.this,strGameName, strFinishTip, updatePendingIntent);    
                    Intent intent = new Intent(); 
                    intent.setAction("android.intent.action.UPDATE_RECEIVER");    
                    intent.putExtra("urifile", uri);  
                    intent.putExtra("flag", DOWNLOAD_COMPLETE);   
                    sendBroadcast(intent);  
                    FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_COMPLETE");
                    //停止服务    
                    AppUpdateService.this.stopSelf();    
                    break;
                // The failure notification keeps the relaunch PendingIntent set in onStartCommand.
                case DOWNLOAD_FAIL:
                    //发出通知    
                    startNotify(AppUpdateService.this,strGameName, strFailTip, updatePendingIntent);
                    Intent failIntent = new Intent();    
                    failIntent.setAction("android.intent.action.UPDATE_RECEIVER");    
                    failIntent.putExtra("flag", DOWNLOAD_FAIL);    
                    // flurry
                    FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_FAIL");
                    sendBroadcast(failIntent);
                // DOWNLOAD_FAIL has no break and falls through to here, so both a failure and any
                // unknown what value stop the service.
                default:    
                    AppUpdateService.this.stopSelf();    
                }    
            }    
        };  
        

        /**
         * Opens a connection only to read Content-Length. The result is -1 if the server gives no
         * length and 0 if the request throws; the caller treats both as failure.
         */
        long GetDownloadFileSize(String url)
        {
            long size = 0;
            
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection)(new URL(url).openConnection() );
                
                size=conn.getContentLength();
                
                conn.disconnect();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            
            return size;
        }
    } 
    
}
