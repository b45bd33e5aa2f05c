/*
 * Static helpers that pick a writable storage folder, read a text file into one string and strip a
 * file extension.
 */
package com.obmevio.android.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.obmevio.android.RequestCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

    /**
     * External storage is used when it is mounted or not removable, but only if the write
     * permission is already granted. Otherwise the permission request is started and a bare
     * Exception is thrown for the caller to catch. Without usable external storage, the app's
     * internal files folder is returned.
     */
    public static String getStorageDir(Activity activity) throws Exception {
        String rootDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (PermissionUtils.checkOrRequestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    RequestCode.EXTERNAL_PERMISSION)) {
                rootDir = getPictureDir(activity);
            } else {
                throw new Exception();
            }
        } else {
            rootDir = activity.getFilesDir().getPath();
        }
        return rootDir;
    }

    /**
     * Resolves to a folder named after the package inside the public Pictures folder, and mkdirs
     * creates any missing parents.
     */
    public static String getPictureDir(Context context) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * Line breaks are dropped, so a file holding "a" and "b" on two lines yields "ab". Any read
     * error is printed and an empty string is returned.
     */
    public static String readFile(File inFile) {
        String result = "";
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(inFile);
            bufferedReader = new BufferedReader(fileReader);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed, and a failure while closing is only printed.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only the last extension goes, so "clip.tar.gz" becomes "clip.tar", and ".hidden" becomes an
     * empty string.
     */
    public static String stripExtension(String str) {
        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // If there wasn't any '.', return the string unchanged.
        if (pos == -1) return str;

        // Otherwise return everything up to (but not including) the last '.'.
        return str.substring(0, pos);
    }

}
