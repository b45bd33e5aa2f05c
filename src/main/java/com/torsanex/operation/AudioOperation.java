/*
 * Reads, sets and steps the music stream volume through Android's AudioManager. GetAudioOperation
 * builds one shared instance from the first Activity it is given, and RemoveInstance drops it so
 * the next call builds a new one. The Activity and AudioManager are static, so each construction
 * replaces them for every instance. Each volume method swallows any exception, and getVolume then
 * returns 0.
 */
package com.torsanex.operation;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

//音量操作
public class AudioOperation {

    private static Activity mActivity;
    private static AudioOperation mInstance;
    private static AudioManager mAudioManger;


    /**
     * The constructor is public, and each call overwrites the static Activity and AudioManager
     * even when it does not go through GetAudioOperation.
     */
    public AudioOperation(Activity activity) {
        this.mActivity = activity;
        mAudioManger = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void RemoveInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * While an instance exists, the activity argument is ignored.
     */
    public static AudioOperation GetAudioOperation(Activity activity) {
        if (mInstance == null) {
            mInstance = new AudioOperation(activity);
        }
        return mInstance;
    }


    /**
     * Returns 0 when the AudioManager call throws, which looks the same as a muted stream.
     */
    public synchronized int getVolume() {
        int result = 0;
        try {
            result = mAudioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
        return result;
    }

    public synchronized void setVolume(int volume) {
        try {
            // Flags 0 sets the level with no system UI and no vibration.
            mAudioManger.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Raises the music stream one step; showView true shows the system volume UI, false passes only
     * the vibrate flag.
     */
    public synchronized void raiseVolume(boolean showView) {
        try {
            if (showView)
                mAudioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            else
                mAudioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);
        } catch (Exception e) {

        }
    }

    /**
     * Lowers the music stream one step and chooses flags the same way raiseVolume does.
     */
    public synchronized void lowVolume(boolean showView) {
        try {
            if (showView)
                mAudioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            else
                mAudioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);
        } catch (Exception e) {

        }
    }
}
