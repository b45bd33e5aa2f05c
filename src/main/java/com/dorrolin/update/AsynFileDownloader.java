/*
 * Runs asynchronous HTTP downloads for the update flow and reports each outcome either to native
 * code or to UpdateEngineActivity. All state is static and shared by every caller: a queue of
 * keys, success and failure counters that are checked against m_TotalCnt, and map_image, which
 * maps a file name to the index its caller supplied. StartDownloadUrl and AsyncDownloadUseBR
 * record the name in map_image and then post to the UI thread, where a client writes the response
 * body to dir/fileName. Their callbacks look up the index by the written file's name and remove
 * it, so a registered name is reported at most once. OnDownloadSuc and OnDownloadFailed count
 * results and send a completion notice once successes plus failures reach the total.
 */
package com.dorrolin.update;

import android.util.Log;

import com.dorrolin.game.GameApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class AsynFileDownloader {
    static String m_UrlPrefix;
    static String m_DestDir;
    /**
     * Keys queued by DownloadOneFileAsyn; Clear only empties this list and leaves the counters and
     * map_image as they are.
     */
    static Vector<String> m_DownloadList = new Vector<String>();
    /**
     * Together with m_DownloadFailCnt this is compared against m_TotalCnt in both result callbacks
     * to decide when the whole batch is finished.
     */
    static int m_DownloadSucCnt = 0;
    static int m_DownloadFailCnt = 0;
    static int m_TotalCnt = 0;
    static int m_Index = 0;
    /**
     * File name to caller index. A present entry means the outcome of that download has not been
     * reported yet. Registering the same name twice overwrites the earlier index.
     */
    static Map<String, Integer> map_image = new HashMap<String, Integer>();
    static ThreadPoolExecutor m_ThreadPool = null;
    static  ThreadPoolExecutor m_DownLoadThreadPool = null;
    /**
     * The three downloaders use separate clients, so CancelDownloadUseBR can cancel the range
     * downloads without touching plain downloads or info posts.
     */
    static AsyncHttpClient m_DownloadClient = new AsyncHttpClient();
    static AsyncHttpClient m_ClientBR = new AsyncHttpClient();
    static AsyncHttpClient m_GetInfoClient = new AsyncHttpClient();
    static  void Clear()
    {
    	m_DownloadList.clear();
    }
    /**
     * shutdown() refuses new tasks but lets submitted ones finish. Nulling the field lets a later
     * caller see that the pool is gone.
     */
    static void ShutDown()
    {
    	if(m_ThreadPool != null)
    	{
    		m_ThreadPool.shutdown();
    		m_ThreadPool = null;
    	}
    }
    /**
     * Setting the field to null lets AsynGetInfoFromUrl build a fresh ten-thread pool on its next
     * call.
     */
    static void DownLoadShutDown()
    {
    	if(m_DownLoadThreadPool != null)
    	{
    		m_DownLoadThreadPool.shutdown();
    		m_DownLoadThreadPool = null;
    	}
    }
    /**
     * These are implemented in the loaded native library, which must be loaded before any result
     * callback runs.
     */
    native static void nativeNotifyDownFileSuc(String urlkey);
    native static void nativeNotifyDownFileFail(String urlkey);
    native static void nativeNotifyDownSizeChanged(int notifysize, String urlkey);
    native static void nativeNotifyCompletedFailed();
    native static void nativeNotifyCompleted();
    static void InitUrlAndDestdir(String urlprefix,String dst)
    {
    	m_UrlPrefix = urlprefix;
    	m_DestDir = dst;
    }
    static void DownloadOneFileAsyn(String urlkey)
    {
    	m_DownloadList.add(urlkey);
    }
    /**
     * Completion is tested with <=, so every callback after the total is reached sends the
     * completion notice again. Example: with m_TotalCnt 3, two earlier successes and one failure,
     * this third call sees 3 <= 3 and sends nativeNotifyCompletedFailed, because the failure count
     * is above zero.
     */
    static void OnDownloadSuc(String urlkey)
    {
		m_DownloadSucCnt++;
		Log.d("main", Thread.currentThread().getName()+" download success m_TotalCnt:" + m_TotalCnt + urlkey + " cnt: " + m_DownloadSucCnt);
		nativeNotifyDownFileSuc(urlkey);
		if (m_TotalCnt <= m_DownloadSucCnt + m_DownloadFailCnt) {
			Log.d("main", "download completed ! cnt:  " + m_DownloadSucCnt + "failed: " + m_DownloadFailCnt);
			if(m_DownloadFailCnt > 0)
			{
				nativeNotifyCompletedFailed();
			}
			else
				nativeNotifyCompleted();
		}
    }
    /**
     * When the total is reached on a failure, the batch is always reported through
     * nativeNotifyCompletedFailed, since at least this one download failed.
     */
    static void OnDownloadFailed(String urlkey)
    {
		m_DownloadFailCnt++;
		Log.d("main", "download failed m_TotalCnt:" + m_TotalCnt + urlkey + " cnt: " + m_DownloadFailCnt);
		nativeNotifyDownFileFail(urlkey);
		if (m_TotalCnt <= m_DownloadSucCnt + m_DownloadFailCnt) {
			Log.d("main", "download completed ! cnt:  " + m_DownloadSucCnt + "failed: " + m_DownloadFailCnt);
			nativeNotifyCompletedFailed();
		}
    }
    static void OnDownloadSizeChanged(int notifysize, String urlkey)
    {
    	Log.d("main", "download OnDownloadSizeChanged  notifysize:" + notifysize + " " + urlkey);
    	nativeNotifyDownSizeChanged(notifysize, urlkey);
    }
    /**
     * The index is stored in map_image before the request is posted, so the callbacks can find it
     * however soon they run.
     */
    public static void StartDownloadUrl(String url,String dir,final String fileName,int timeout,int index)
    {
    	final String fURL = url;
    	final String fDir = dir;
    	final int fTimeOut = timeout;
    	m_Index = index;
    	map_image.put(fileName, index);
    	// The client call is made on the main thread, which has a Looper, so the library delivers
    	// the handler's callbacks back on that thread.
    	GameApp.getApp().runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			File destDir = new File(fDir);
    			// mkdirs returns false when the directory already exists; that result is ignored,
    			// and the handler opens destFile directly.
    			destDir.mkdirs();
    			File destFile = new File(fDir, fileName);
    			 // 在这里就直接使用FileAsyncHttpResponseHandler
    			m_DownloadClient.addHeader("Content-Type", "application/octet-stream");
    	    	m_DownloadClient.setTimeout(fTimeOut);
    	    	m_DownloadClient.get(GameApp.getApp(), fURL,  new FileAsyncHttpResponseHandler(destFile) {
    				
    				@Override
    				public void onSuccess(int statusCode, Header[] headers, File file) {
    					// destFile was built from fileName, so the name of the written file equals
    					// the key stored in map_image.
    					String urlkey = file.getName();
    					Integer index = map_image.get(urlkey);
    					if(index != null)
    					{
    						
    				          UpdateEngineActivity.NotifyUrlDownloadSuc(urlkey,index);
    				          map_image.remove(urlkey);
    					}
    				}
    					
    				
    				@Override
    				public void onProgress(long bytesWritten, long totalSize) {
    		    		// Reports the running byte count, cast to int, under the caller's
    		    		// fileName.
    		    		UpdateEngineActivity.NotifyUrlDownloadSize((int)bytesWritten, fileName);
    				}
    					
    				@Override
    				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    					String urlkey = file.getName();
    					Integer index = map_image.get(urlkey);
    					if(index != null)
    					{
    						 UpdateEngineActivity.NotifyUrlDownloadFailed(fileName,0);
    						 // Removing the entry makes any later callback for the same name find
    						 // null and stay silent.
    						 map_image.remove(urlkey); 
    					}
    					
    				}
    	    	});
    		}
        	});
    	
    }
    
	/**
	 * Does the same as StartDownloadUrl, but RangeFileAsyncHttpResponseHandler resumes: when
	 * destFile already exists, it requests only the bytes after its current length and appends
	 * them.
	 */
	public static void AsyncDownloadUseBR(String url,String dir, final String fileName,int timeout,int index){
		final String fURL = url;
    	final String fDir = dir;
    	final int fTimeOut = timeout;
    	m_Index = index;
    	map_image.put(fileName, index);
		GameApp.getApp().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				File destDir = new File(fDir);
				destDir.mkdirs();
				File destFile = new File(fDir, fileName);
				// 使用支持断点续传的RangeFileAsyncHttpResponseHandler
				m_ClientBR.addHeader("Content-Type", "application/octet-stream");
				m_ClientBR.setTimeout(fTimeOut);
				m_ClientBR.get(GameApp.getApp(), fURL, new RangeFileAsyncHttpResponseHandler (destFile) {
				
						@Override
						public void onSuccess(int statusCode, Header[] headers, File file) {
							String urlkey = file.getName();
							Integer index = map_image.get(urlkey);
							if(index != null)
							{
								UpdateEngineActivity.NotifyUrlDownloadSuc(urlkey,index);
				            map_image.remove(urlkey);
							}
						}
				
						@Override
						public void onProgress(long bytesWritten, long totalSize) {						
							UpdateEngineActivity.NotifyUrlDownloadSize((int)bytesWritten, fileName);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
							String urlkey = file.getName();
							Integer index = map_image.get(urlkey);
							if(index != null)
							{
								UpdateEngineActivity.NotifyUrlDownloadFailed(fileName,0);
								map_image.remove(urlkey); 
							}
						}
		    	});
			}
    	});
	}
    
	/**
	 * Cancels only requests on m_ClientBR; true lets running transfers be interrupted.
	 */
	public static void CancelDownloadUseBR(){
		m_ClientBR.cancelAllRequests(true);
	}
	
	/**
	 * Builds the UTF-8 JSON body before posting, so an encoding error is caught here and nothing
	 * is sent. The response handler overrides nothing, so the reply only reaches the library's
	 * default callbacks.
	 */
	public static void AsynGetInfoFromUrl(String url, String context, int timeout){
		try {
			if(m_DownLoadThreadPool == null)
				m_DownLoadThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
			final String fURL = url;
			final int fTimeOut = timeout;
			final StringEntity stringEntity = new StringEntity(context, "utf-8");
				GameApp.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_GetInfoClient.addHeader("Content-Type", "application/json");
					m_GetInfoClient.setTimeout(fTimeOut);
					m_GetInfoClient.post(GameApp.getApp(), fURL, stringEntity, "application/json;charset=utf-8",		
							new JsonHttpResponseHandler() {});
				}
			});
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	
}
