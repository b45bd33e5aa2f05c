/*
 * Uploads files through the Qiniu SDK and downloads them through one shared loopj AsyncHttpClient,
 * reporting each outcome to native code on the game thread via GameApp.mView.gameThreadQueueEvent.
 * initQiniu must run before UploadFile, which does nothing otherwise. Downloads are tracked in a
 * map from file name to full path, so a failure can delete the partial file. EnsureDir creates the
 * parent folders of a path.
 */
package com.dorrolin.game;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.json.JSONObject;

public class qiniumanager{

	static ThreadPoolExecutor m_QiniuThreadPool = null;
	static UploadManager m_uploadManager = null;
	static AsyncHttpClient m_httpClient = new AsyncHttpClient();
	/**
	 * Maps a download's file name to dir + fileName; entries are added when a download starts and
	 * removed when it finishes.
	 */
	static Map<String, String> m_downloadFiles = new HashMap<String, String>();

	public static void initQiniu()
	{
		if(m_uploadManager == null)
		{
			// With these settings a file above 512 KB is sent in 256 KB pieces, so a 600 KB file
			// goes up as three chunks.
			Configuration config = new Configuration.Builder()
					.chunkSize(256 * 1024)        // 分片上传时，每片的大小
					.putThreshhold(512 * 1024)    // 启用分片上传阀值
					.connectTimeout(10)           // 链接超时（秒）
					.responseTimeout(60)          // 服务器响应超时（秒）
					// The setting qiniu.upload.host ("host:port") sends uploads to that host; unset, the SDK picks its zone.
					.zone(System.getProperty("qiniu.upload.host") == null ? null : new FixedZone(new String[]{System.getProperty("qiniu.upload.host")}))
					.build();
			m_uploadManager = new UploadManager(config);
		}
	}

	public static void UploadFile(final String path, final String key, final String token)
	{
		if(m_uploadManager != null)
		{
			// The final null passes no upload options; the completion handler logs the response
			// and reports the key and info.isOK() to native code on the game thread.
			m_uploadManager.put(path, key, token, new UpCompletionHandler() {
						@Override
						public void complete(final String key, final ResponseInfo info, JSONObject res) {
							//res包含hash、key等信息，具体字段取决于上传策略的设置
							Log.i("qiniu", key + ",\r\n" + info + ",\r\n" + res);
							GameApp.mView.gameThreadQueueEvent(new Runnable() {
								@Override
								public void run() {
									GameJNILib.OnQiniuUploadResult(key, info.isOK());
								}
							});
						}
					}, null);
		}
	}

	public static void DownloadFile(final String url, final String dir, final String fileName, final int timeout)
	{
		// Entries are keyed by file name alone, so two downloads with the same name in different
		// dirs share one entry; dir must end with a separator for dir + fileName to name the same
		// file as the target built below.
		m_downloadFiles.put(fileName, dir + fileName);
		if(m_QiniuThreadPool == null)
			m_QiniuThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
				GameApp.getApp().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						File file = new File(dir);
						file.mkdirs();

						final File target = new File(dir, fileName);

						// Header and timeout are set on the shared client, so they also apply to
						// every later request made through it.
						m_httpClient.addHeader("Content-Type", "application/octet-stream");
						m_httpClient.setTimeout(timeout);
						m_httpClient.get(GameApp.getApp(), url, new FileAsyncHttpResponseHandler(target) {
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
								// The partial file recorded for this name is deleted first, then
								// the entry is cleared and failure is reported with a size of 0.
								if(m_downloadFiles.get(file.getName()) != null) {

									String filename = m_downloadFiles.get(file.getName());
									File tmpfile = new File(filename);
									if (tmpfile.exists()) {
										tmpfile.delete();
									}
								}
								m_downloadFiles.remove(file.getName());

								GameApp.mView.gameThreadQueueEvent(new Runnable() {
									@Override
									public void run() {
										GameJNILib.OnQiniuDownloadFail(file.getName(), 0);
									}
								});
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, File file) {
								// On success the entry is removed and the file is kept.
								m_downloadFiles.remove(file.getName());

								GameApp.mView.gameThreadQueueEvent(new Runnable() {
									@Override
									public void run() {
										// The file length is narrowed to int for the native call.
										GameJNILib.OnQiniuDownloadSeccess(file.getName(), (int) file.length());
									}
								});
							}
						});
					}
				});
	}

    public static void EnsureDir(final String des){
				try {
                    File file = new File(des);
                    // Only the parent of des is created: for "/a/b/c.zip" this makes "/a/b". If
                    // des has no parent, getParentFile returns null, and the resulting exception
                    // is logged.
                    if(file.getParentFile().exists()){
                    }else{
                        file.getParentFile().mkdirs();
						NativeCrashManager.SDXLLog("EnsureDir successfully des = " + file.getParentFile().getPath());
                    }
				}catch (Exception ex){
					NativeCrashManager.SDXLLog("EnsureDir onFailure error = " + ex.toString());
                }
    }
}
