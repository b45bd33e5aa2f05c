/*
 * Exposes recording, playback, upload, download and volume control as one singleton and forwards
 * each call to the MediaOperation, FileCloudStorage or AudioOperation singletons. CreateInstance
 * must run first, because GetInstance returns null until then and again after RemoveInstance. The
 * activity and the event handler live in static fields that every call reads. Recording is gated
 * on the RECORD_AUDIO runtime permission. Volume calls catch any exception and report it to the
 * handler's onError instead of throwing.
 */
package com.daltevel.Interface;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.torsanex.operation.AudioOperation;
import com.torsanex.operation.FileCloudStorage;
import com.torsanex.operation.MediaOperation;

public class TorsaNexCore {
    private static final String TAG = "TorsaNexCore";
    //SingleInstance
    private static TorsaNexCore mInstance;
    //Activity
    private static Activity mActivity;
    //Event handler
    public static TorsaNexEventHandler mHandler;

    //Create and get instance
    public static void CreateInstance(Activity activity, TorsaNexEventHandler handler) {
        // A second call while an instance exists is ignored, along with its activity and handler.
        // To swap them, call RemoveInstance first.
        if (mInstance == null) {
            mInstance = new TorsaNexCore(activity, handler);
        }
    }

    public static TorsaNexCore GetInstance() {
        return mInstance;
    }

    /**
     * Only the instance reference is cleared. The static activity and handler keep their values
     * until the next construction.
     */
    public static void RemoveInstance() {
        mInstance = null;
    }

    /**
     * A direct call also overwrites the shared static activity and handler. onRegister runs here,
     * before CreateInstance assigns mInstance, so GetInstance called inside the first onRegister
     * returns null.
     */
    public TorsaNexCore(Activity activity, TorsaNexEventHandler handler) {
        mActivity = activity;
        mHandler = handler;
        if (null != mHandler) {
            mHandler.onRegister();
        } else {
            Log.i(TAG, "TorsaNexEventHandler is null");
        }
    }

    //Start voice recording
    public void startRecordingAudio(String pcmFilePath, String amrFilePath) {
        // The permission request is asynchronous: until the user has granted it, nothing is
        // recorded and the start fails; a start after the grant records.
        requestPermissions();
        // This check runs again right after the request, so on the first call without the
        // permission the system dialog is shown and the failure is reported with the PCM path.
        if (!recordAudioGranted()) {
            mHandler.onAudioRecordFailure(pcmFilePath, "startRecordException:android.permission.RECORD_AUDIO not granted");
            return;
        }
        Log.i(TAG, "startRecordingAudio");
        MediaOperation.GetMediaOperation().startRecord(pcmFilePath, amrFilePath);
    }

    //Stop voice recording
    public void stopRecordingAudio() {
        Log.i(TAG, "stopRecordingAudio");
        MediaOperation.GetMediaOperation().stopRecord();
    }

    //Cancel voice recording
    public void cancelRecordingAudio() {
        Log.i(TAG, "cancelRecordingAudio");
        MediaOperation.GetMediaOperation().cancelRecord();
    }

    //Playing audio recording
    public void startPlayingAudioRecording(String currentPlayingFile) {
        Log.i(TAG, "startPlayingAudioRecording");
        MediaOperation.GetMediaOperation().playRecord(currentPlayingFile);
    }

    //Stop playing audio recording
    public void stopPlayingAudioRecording() {
        Log.i(TAG, "stopPlayingAudioRecording");
        MediaOperation.GetMediaOperation().stopPlayRecord();
    }

    //upload voice file
    public void uploadArcAudioFile(String fileFullPath, String bucket, String filekey, String ledoAccountId) {
        Log.i(TAG, "uploadArcAudioFile");
        FileCloudStorage.GetFileCloudStorage().uploadFile(fileFullPath, bucket, filekey, ledoAccountId);
    }

    //download voice file
    public void downloadArcAudioFile(String filePath, String key) {
        Log.i(TAG, "downloadArcAudioFile");
        FileCloudStorage.GetFileCloudStorage().downloadFile(filePath, key);
    }

    //Set system volume
    public void setVolume(int iVolume) {
        Log.i(TAG, "setVolume");
        // Any exception, including one thrown while getting the AudioOperation, becomes an onError
        // text, for example "setVolumeException:" followed by its toString().
        try {
            AudioOperation.GetAudioOperation(mActivity).setVolume(iVolume);
        } catch (Exception e) {
            mHandler.onError("setVolumeException:" + e.toString());
        }
    }

    //Increase system volume
    public void raiseVolume(boolean showView) {
        Log.i(TAG, "raiseVolume");
        try {
            AudioOperation.GetAudioOperation(mActivity).raiseVolume(showView);
        } catch (Exception e) {
            mHandler.onError("raiseVolumeException:" + e.toString());
        }
    }

    //Decrease system volume
    public void lowVolume(boolean showView) {
        Log.i(TAG, "lowVolume");
        try {
            AudioOperation.GetAudioOperation(mActivity).lowVolume(showView);
        } catch (Exception e) {
            mHandler.onError("lowVolumeException:" + e.toString());
        }
    }

    //Get current volume
    public int getVolume() {
        Log.i(TAG, "getVolume");
        // Because the value starts at 0, a failed read returns 0, which looks the same as a real
        // volume of zero.
        int volume = 0;
        try {
            volume = AudioOperation.GetAudioOperation(mActivity).getVolume();
        } catch (Exception e) {
            mHandler.onError("getVolumeException:" + e.toString());
        }
        return volume;
    }

    //Ask for the record audio permission on API 23 and above
    public void requestPermissions() {
        // Below API 23 permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Request code 1010 must match the check in onRequestPermissionsResult.
                if (!recordAudioGranted()) {
                    mActivity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1010);
                }
            } catch (Exception e) {
            }
        }
    }

    /** True below API 23, or once the user has allowed recording. */
    private boolean recordAudioGranted() {
        // checkSelfPermission exists only from API 23, so the SDK test comes first and
        // short-circuits on older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is read, because a single permission is requested under code 1010.
        // An empty array means the request was interrupted.
        if (requestCode == 1010 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }
}
