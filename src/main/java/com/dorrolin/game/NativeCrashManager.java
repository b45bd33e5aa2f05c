/*
 * Manages an update log file and native crash dump files under the update assets directory and the
 * app cache. The update log path is built from UpdateEngineActivity.getAssetsOutDir plus the
 * package name; createUpdateLogFile resets that file, SDXLLog appends lines to it, and
 * LogUpdateIPAddress writes resolved host addresses into it. SavePreDumpFile scans the crashes
 * directory for ".dmp" files and, when any exist, moves them into a freshly cleared crashup
 * directory together with a copy of the game log. The cache root comes from getCacheDir.
 */
package com.dorrolin.game;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NativeCrashManager {
	/**
	 * The log name is the package name followed by "_update.log"; every log method below builds
	 * the same path, so they all share one file.
	 */
	private static String getUpdateLogName() {
	    return GameApp.getApp().getPackageName() +"_update.log";
	}
	
	public static void handleUpdateFiles() {
		String logFilename = UpdateEngineActivity.getAssetsOutDir() + "/" + getUpdateLogName();
		uploadUpdateErrorLog (logFilename);
	}

	public static void uploadUpdateErrorLog (String logFilename) {
		
	}

	public static void createUpdateLogFile () {
		File updatelog = new File(UpdateEngineActivity.getAssetsOutDir() + "/" + getUpdateLogName());
		// An existing log is renamed to a name suffixed with the current milliseconds and then
		// deleted, so the createNewFile call below starts an empty file.
		if (updatelog.exists()) {
			File to = new File(updatelog.getAbsolutePath() + System.currentTimeMillis());
			updatelog.renameTo(to);
			to.delete ();
		}
		try {
			updatelog.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void SDXLLog(String content) {
		try
		{
			String path = UpdateEngineActivity.getAssetsOutDir() + "/" + getUpdateLogName();
			// Append mode keeps earlier lines, and each call opens and closes the file, so lines
			// from separate calls stay in call order.
			BufferedWriter write = new BufferedWriter(new FileWriter(path,true));
			write.write(content + "\n");
			write.flush();
			write.close();

		}
		catch(Exception e)
		{	
		}
	}

	public static void LogUpdateIPAddress(String url) {
		if (url.indexOf("http://") != -1) {
			url = url.substring(url.indexOf("http://") + 7);
			if (url.indexOf("/") != -1) {
				url = url.substring(0, url.indexOf("/"));
			}
		}

		InetAddress address;
		try {
			// getByName performs a DNS lookup and can block; an unresolved host prints a stack
			// trace and writes nothing to the log.
			address = InetAddress.getByName(url);
			SDXLLog("ip address = " + address.getHostAddress());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}
		
	}

	public static String GetIPAddress(String url) {
		if (url.indexOf("http://") != -1) {
			url = url.substring(url.indexOf("http://") + 7);
			if (url.indexOf("/") != -1) {
				url = url.substring(0, url.indexOf("/"));
			}
		}

		InetAddress address;
		try {
			address = InetAddress.getByName(url);
			return address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "";
		}

	}

    private static String[] searchForDumpFiles() {
        File crashdir = new File(getCrashesDir());
        // Creating the directory first means list returns an empty array on a first run rather
        // than null; SavePreDumpFile still guards against null.
        crashdir.mkdirs();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".dmp");
            }
        };
        
        return crashdir.list(filter);
    }
    
    private static void moveFile(String src, String destdir) {
    	File file = new File(src);
    	File dir = new File(destdir);
    	// renameTo moves the file without copying it, so the source and target directories must be
    	// on the same filesystem; the result is not checked.
    	file.renameTo(new File(dir, file.getName()));
    }
    
    private static void copyFile(String src, String destdir) {
		try {
			File srcfile = new File(src);
			if (srcfile.exists()) {
				File destfile = new File(destdir + "/" + srcfile.getName());
                InputStream in = new FileInputStream(srcfile);
                OutputStream out = new FileOutputStream(destfile);

                // Copies in 4096-byte chunks; a missing source file is skipped without any output.
                byte [] buffer = new byte[1024*4];
                int byteread;
                while ((byteread = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteread);
                }               
                in.close();
                out.flush();
                out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    private static File packageDumpFiles(String[] crashes) {
    	File destdir = new File(NativeCrashManager.getCrashUpDir());
    	// Clearing crashup first means it holds only the dumps found in this pass plus the log
    	// copy.
    	UpdateEngineActivity.RemoveDir(destdir.getAbsolutePath());
    	destdir.mkdirs();
    	
    	//move dump files
    	for(String string : crashes) {
    		moveFile(getCrashesDir() + "/" + string, destdir.getAbsolutePath());
    	}

    	//copy game log
       	copyFile(UpdateEngineActivity.getAssetsOutDir() + "/lordtest.log", destdir.getAbsolutePath());
       	
    	return null;
    }
    
    public static String getCacheDir()
	{
   		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
   		// cache directory is the fallback.
   		return GameApp.getApp().getExternalCacheDir() != null ? GameApp.getApp().getExternalCacheDir().getAbsolutePath(): GameApp.getApp().getCacheDir().getAbsolutePath();
	}
    
    public static String getCrashesDir()
	{
    	return getCacheDir() + "/crashes";
	}
    
    public static String getCrashUpDir()
	{
    	return getCacheDir() + "/crashup";
	}

    public static void SavePreDumpFile() {
        String[] crashes = searchForDumpFiles();
        // When there are no dumps, or the directory cannot be listed, nothing is packaged.
        if (crashes == null || crashes.length == 0) {
            return;
        }

        packageDumpFiles(crashes);
    }
}
