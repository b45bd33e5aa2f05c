/*
 * Shared, lazily created helper for file checks: isExistFile tells whether a path exists, and
 * testFilePath creates a missing directory tree.
 */
package com.torsanex.operation;

import java.io.File;

//文件操作
public class FileOperation {
    private static FileOperation mInstance;
    public static void RemoveInstance(){
        if(mInstance != null){
            mInstance = null;
        }
    }

    public static FileOperation GetFileOperation(){
        if (mInstance == null){
            mInstance = new FileOperation();
        }
        return mInstance;
    }



    public boolean isExistFile(String audioPath){
        File file = new File(audioPath);
        return file.exists();
    }
    /**
     * Ignores what mkdirs returns, so the result is false only when an exception is thrown.
     */
    private boolean testFilePath(File path) {
        boolean result = false;
        try {
            if (!path.exists()) {
                path.mkdirs();
            }
            result = true;
        }catch (Exception e){

        }
        return result;
    }
}
