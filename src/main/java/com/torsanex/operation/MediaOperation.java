/*
 * Records 16-bit mono PCM at 8000 Hz from the microphone on a background thread, converts or
 * deletes the file afterward, and plays files through MediaPlayer. All outcomes go to
 * TorsaNexCore's handler. Two static flags steer recording: stopRecord and cancelRecord clear
 * isRecording to end the read loop, and isCancelRecording then decides between conversion and
 * deletion. playRecord ends any recording and earlier playback before it starts.
 */
package com.torsanex.operation;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.torsanex.helper.PcmConversion;
import com.daltevel.Interface.TorsaNexCore;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

//录音、播放操作
public class MediaOperation {


    private static final String TAG = "MediaOperation";
    private static MediaOperation mInstance;

    /**
     * Written by callers and read by the recording thread's loop, so it is volatile so the loop
     * sees the change.
     */
    private static volatile boolean isRecording = true;

    /**
     * Read after the loop ends. True means the PCM file is deleted instead of converted.
     */
    private static boolean isCancelRecording = false;

    /**
     * Sample rate in Hz used for both the buffer size and the AudioRecord.
     */
    private static int frequence = 8000;
    // 单声道设置
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    /**
     * 16-bit samples, so each one becomes 2 bytes in the PCM file.
     */
    private static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    String mOtherPath;

    public static void RemoveInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public static MediaOperation GetMediaOperation() {
        if (mInstance == null) {
            mInstance = new MediaOperation();
        }
        return mInstance;
    }

    private static MediaRecorder mRecorder;
    private MediaPlayer mPlayer;


    /**
     * The recorder and streams are instance fields so the cleanup block after the loop can release
     * and null them.
     */
    private AudioRecord audioRecord = null;

    private OutputStream os = null;
    private BufferedOutputStream bos = null;
    private DataOutputStream dos = null;

    /**
     * On a new thread, records raw PCM from the microphone into pcmPath until stopRecord or
     * cancelRecord, then converts or deletes it. The .wav path comes from replacing ".amr" in
     * amrPath, e.g. a.amr becomes a.wav.
     */
    public void startRecord(final String pcmPath, final String amrPath) {
        final String wavPath = amrPath.replace(".amr", ".wav");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any playback is stopped before the microphone is opened.
                stopPlayRecord();
                isRecording = true;
                try {
                    Log.i(TAG, "startRecord");
                    // Platform minimum buffer for these rate, channel and encoding settings.
                    int bufferSize = AudioRecord.getMinBufferSize(frequence,
                            channelConfig, audioEncoding);
                    File file = new File(pcmPath);
                    // Deleting and recreating the file ensures each recording starts empty.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    os = new FileOutputStream(file);
                    bos = new BufferedOutputStream(os);
                    dos = new DataOutputStream(bos);

                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                            frequence, channelConfig, audioEncoding, bufferSize);

                    short[] buffer = new short[bufferSize];

                    audioRecord.startRecording();
                    // Reset so that only a cancel during this recording marks it for discarding.
                    isCancelRecording = false;
                    while (isRecording) {
                        // read returns the number of shorts read, or a negative error code, in
                        // which case the for loop writes nothing.
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                        for (int i = 0; i < bufferReadResult; i++) {
                            // Each sample is written low byte first, in little-endian order.
                            dos.write(getBytes(buffer[i]));
                        }
                    }
                    audioRecord.stop();
                    Log.i(TAG, "audioRecord is finish");
                } catch (Exception e) {
                    TorsaNexCore.GetInstance().mHandler.onAudioRecordFailure(pcmPath, "startRecordException:" + e.toString());
                    // A failed recording is discarded like a cancelled one: no conversion, no success.
                    isCancelRecording = true;
                }

                // The recorder is released, stopped or failed. Closing dos also closes bos and os,
                // so the later closes have no further effect. Nulling each leaves none for the next
                // recording.
                try {
                    if (audioRecord != null) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                    if (dos != null) {
                        dos.close();
                        dos = null;
                    }
                    if (bos != null) {
                        bos.close();
                        bos = null;
                    }
                    if (os != null) {
                        os.close();
                        os = null;
                    }
                } catch (Exception e) {
                    TorsaNexCore.GetInstance().mHandler.onAudioRecordFailure(pcmPath, "closeException:" + e.toString());
                    isCancelRecording = true;
                }

                // Converts the PCM file into wavPath, and success is reported with amrPath.
                if (!isCancelRecording) {
                    try {
                        PcmConversion.GetPcmConversion().pcmToAmr(pcmPath, wavPath);
                        TorsaNexCore.GetInstance().mHandler.onAudioRecordSuccess(amrPath);
                        Log.i(TAG, "pcmToAmr is finish");
                    } catch (Exception e) {
                        TorsaNexCore.GetInstance().mHandler.onAudioRecordFailure(pcmPath, "pcmToAmrException:" + e.toString());
                    }
                } else {
                    try {
                        File deletefile = new File(pcmPath);
                        deletefile.delete();
                    } catch (Exception e) {
                    }
                    // Reset so the next recording is not treated as cancelled.
                    isCancelRecording = false;
                }
            }
        }).start();
    }



    /**
     * Splits a short into two bytes, low byte first. For example, 0x1234 gives {0x34, 0x12}, and
     * -2 (0xFFFE) gives {0xFE, 0xFF} because >>= shifts the sign in.
     */
    public byte[] getBytes(short s) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (s & 0x00ff);
            s >>= 8;
        }
        return buf;
    }

    /**
     * Ends the loop and keeps the file for conversion. It returns at once, and the recording
     * thread finishes the work.
     */
    public void stopRecord() {
        isCancelRecording = false;
        isRecording = false;
    }

    /**
     * Ends the loop and has the recording thread delete the PCM file without reporting success.
     */
    public void cancelRecord() {
        isCancelRecording = true;
        isRecording = false;
    }

    /**
     * Plays one file. prepare runs on the calling thread, and the result is reported through the
     * handler.
     */
    public void playRecord(final String filePath) {
        stopPlayRecord();
        // A recording in progress is stopped, not cancelled, so it is still converted.
        stopRecord();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On natural completion the player is released and success is reported.
                mPlayer.release();
                mPlayer = null;
                TorsaNexCore.GetInstance().mHandler.onAudioPlaySuccess(filePath);
                Log.i(TAG, "playRecord setOnCompletionListener");
            }
        });
        try {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the player is released before the failure is reported, so none
            // is left behind.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            TorsaNexCore.GetInstance().mHandler.onAudioPlayFailure(filePath, "playRecordException:" + e.toString());
        }
    }

    /**
     * Releases current playback without reporting success or failure for it, and only a release
     * error goes to onError.
     */
    public void stopPlayRecord() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            TorsaNexCore.GetInstance().mHandler.onError("stopPlayRecordException:" + e.toString());
        }
    }

}
