/*
 * Downloads one URL to a local path synchronously over HttpURLConnection. When notify is set, it
 * resumes from the existing file's length and reports progress to native code and to
 * UpdateEngineActivity. DownloadOneFileIMP first asks GetDownloadFileSize for the full length,
 * then requests from the resume offset and writes through a RandomAccessFile positioned at that
 * offset. It returns true only when the stream ends without an exception. On any exception the
 * partial file is renamed and deleted, so the next attempt starts from zero. openOutputStream and
 * closeQuietly are used to create an empty file when createNewFile throws.
 */
package com.dorrolin.update;

import android.util.Log;

import com.dorrolin.game.FlurryManager;
import com.dorrolin.game.NativeCrashManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class FileDownloader {
	static boolean DownloadOneFile(String url,String dst,boolean notify)
	{
		return DownloadOneFileIMP(url,dst,notify);
	}
	native public static boolean nativeProgressCallBack(int length);
	static boolean DownloadOneFileIMP(String src,String dst,boolean notify) {
		boolean result = false;
		InputStream inputstream = null;
		long size = 0;
		boolean cachedFileOpen = false;
		RandomAccessFile cachedfile = null;
		OutputStream output = null;
		boolean outputOpen = false;
		HttpURLConnection urlconn = null;
		Log.d("filedownload", "src: " + src + " dst:" + dst);
		try {
			// The directory is every path segment but the last, each followed by "/". For example
			// "/sdcard/a/x.zip" splits into "", "sdcard", "a", "x.zip" and becomes "/sdcard/a/".
			String[] dirArray = dst.split("/");
			String dirString = "";
			for(int i=0; i<dirArray.length - 1; i++)
			{
				dirString += dirArray[i] + "/";
			}
			File file = new File(dirString);
			if (!file.exists()){
				file.mkdirs();
				size = 0;
			}else{
					// The resume offset is the existing file's length only when the directory
					// already existed and notify is set; otherwise the download starts at 0.
					if(notify){
						File cachedFile = new File(dst);
						if(cachedFile.exists())
							size = cachedFile.length();
						else
							size = 0;
					}
			}
			
			// getContentLength gives -1 when the length is unknown, and GetDownloadFileSize gives
			// 0 after an exception, so both cases restart from 0. A local file of 5000 bytes
			// against a total of 5000 restarts as well.
			long totalsize = GetDownloadFileSize(src);
			if (totalsize <= size) {
				NativeCrashManager.SDXLLog("DownloadOneFileIMP src = " + src + ", dst = " + dst + "already downloaded. File is invalid, need to re-download.");
				size = 0;
			}
			urlconn = (HttpURLConnection) new URL(src).openConnection();
			urlconn.setRequestMethod("GET");
			urlconn.setDoOutput(false);
			urlconn.setRequestProperty("Content-Type","application/octet-stream");
			urlconn.setConnectTimeout(90000);
			urlconn.setReadTimeout(90000);
			urlconn.setRequestProperty("User-Agent", "");
			urlconn.setRequestProperty("Accept", "*/*");
			// 从已下载的位置继续下载
			if(size != 0){
				NativeCrashManager.SDXLLog("start size = " + size);
				// Asks only for the bytes from the offset on, for example "bytes=4096-".
				urlconn.addRequestProperty("Range", "bytes=" + size + "-");
			}
				
			urlconn.connect();
			int status = urlconn.getResponseCode();
			String responseMessage = urlconn.getResponseMessage();
			NativeCrashManager.SDXLLog("DownloadOneFileIMP src = " + src + ",dst = " + dst + ",status = " + String.valueOf(status) + ", response =" + responseMessage);
			// Client and server errors return false directly; the finally block still disconnects,
			// and the partial file is not deleted.
			if(status/100 == 4 || status/100 == 5){ //请求失败
				Log.e("filedownload", "status: " + status + " " + responseMessage);
				return false;
			}
			// A 200 reply means the server sent the whole body rather than the requested range, so
			// writing must start at the beginning.
			if(status == HttpURLConnection.HTTP_OK)
				size = 0;
			inputstream = urlconn.getInputStream();
			String dstfilename = dirArray[dirArray.length-1];
			File dstFile = new File(dirString,dstfilename);
            // A fresh download removes any existing file first. If createNewFile throws, an empty
            // file is created by opening and closing a stream. An IOException from setLastModified
            // goes on to the outer catch.
            if(size == 0){
        		try{
        			NativeCrashManager.SDXLLog("create dstFile");
               		if(dstFile.exists())
        				UpdateEngineActivity.RemoveDir(dirString + "/" + dstfilename);
        			
            		dstFile.createNewFile();
                }catch(Exception e){
                	NativeCrashManager.SDXLLog("createNewFile failed!");
                	if(!dstFile.exists()){ //if the dstFile does not exist
                		NativeCrashManager.SDXLLog("FileUtils.touch ");
                		closeQuietly(openOutputStream(dstFile,false));
                		boolean success = dstFile.setLastModified(System.currentTimeMillis());
                	    if (!success) {
                	        throw new IOException("Unable to set the last modification time for " + dstFile);
                	    }
                	}
					e.printStackTrace();
    			}
			}
            
			// Mode "rw" keeps the existing bytes, so seeking to size appends the new data after
			// the part already on disk.
			cachedfile = new RandomAccessFile(dstFile, "rw");
			cachedFileOpen = true;
			//跳到当前可继续的位置下载
			cachedfile.seek(size);
			//设置下载百分比
			nativeProgressCallBack((int)size);
			byte[] buffer = new byte[4*1024*10]; //设定缓存区
			int length = 0;
			// The loop ends when read returns -1 at the end of the stream.
			while ((length = inputstream.read(buffer)) > 0) {
				cachedfile.write(buffer,0,length);
				if(notify){
					size += length;
					// The offset only advances when notify is set. The UI is updated only when the
					// native callback returns false. Example: 2,560,000 of 5,120,000 bytes gives
					// NotifyStep(50) and "2500 kb/5000 kb".
					if(!nativeProgressCallBack(length))
					{
						UpdateEngineActivity.NotifyStep(totalsize > 0 ? (int)(size * 100 / totalsize) : 0);
						//显示下载总大小和已下载大小

		                UpdateEngineActivity.NotifyDownLoadSize(String.format(Locale.ENGLISH, "%d kb/%d kb", size/1024, totalsize/1024));
					}
				}
			}
			cachedfile.close();
			
			result = true;
		}catch(Exception e)
		{
			// The exact class is compared, so subclasses of IOException never trigger the no-space
			// notice.
			if(e.getClass() == IOException.class)
			{
				if(e.toString().indexOf("No space left on device")!=-1)
				{
					UpdateEngineActivity.NotifyDownloadNoSpace();
					FlurryManager.LogEventException("EVENT_NO_SPACE_LEFT_ON_DEVICE",e);
				}
			}

			//删除下载失败的文件
	        File dstFile = new File(dst);
	 	 	if(dstFile.exists())
	        {
	     	 	// The file is renamed with a timestamp suffix and then deleted.
	     	 	File tempRetFile = new File(dstFile.getAbsolutePath() + System.currentTimeMillis());
	     	 	dstFile.renameTo(tempRetFile); //rename the file
	     		tempRetFile.delete();
	        }	
			
			NativeCrashManager.SDXLLog("DownloadOneFileIMP src = " + src + ",dst = " + dst + ",exception = " + e.toString());
			e.printStackTrace();
			result = false;
		}
		finally
		{
			try{
				if(cachedFileOpen)cachedfile.close();
				if(inputstream!=null)inputstream.close();
				if(outputOpen)output.close();
				if(urlconn!=null)urlconn.disconnect();
			}catch(Exception e){e.printStackTrace();}
			
			
		}
		return result;
	}
	/**
	 * Refuses a directory or an unwritable file, and creates missing parent directories. mkdirs
	 * returning false is only an error when the parent still is not a directory.
	 */
	public static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (file.canWrite() == false) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null) {
                if (!parent.mkdirs() && !parent.isDirectory()) {
                    throw new IOException("Directory '" + parent + "' could not be created");
                }
            }
        }
        return new FileOutputStream(file, append);
    }
		/**
		 * Unconditionally close an <code>OutputStream</code>.
		 * <p>
		 * Equivalent to {@link OutputStream#close()}, except any exceptions will be
		 * ignored.
		 *
		 * @param output  the OutputStream to close, may be null or already closed
		 */
		public static void closeQuietly(OutputStream output) {
		    closeQuietly((Closeable) output);
		}
		
		
		
		/**
		 * A null argument is ignored, and IOException from close is swallowed.
		 */
		public static void closeQuietly(Closeable closeable) {
	        try {
	            if (closeable != null) {
	                closeable.close();
	            }
	        } catch (IOException ioe) {
	            // ignore
	        }
	    }
		//获取下载文件总大小
		static long GetDownloadFileSize(String url)
		{
		// Opening the connection and reading the length issues a default GET request; the result
		// is -1 when the server sends no usable Content-Length.
		long size = 0;	
		try{
			HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
			size = conn.getContentLength();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();		
		}
		return size;
		}
}
