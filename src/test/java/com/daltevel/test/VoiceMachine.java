package com.daltevel.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.CloudStorageServer;
import standin.VoiceServer;

/** What a run of the voice jobs needs around it: the stand-in servers and the device's sound. */
public class VoiceMachine {
    public static CloudStorageServer cloud;
    public static VoiceServer voice;

    /**
     * Starts the stand-ins once, points the settings at them, allows the microphone (as the user
     * answers its prompt) and feeds the recorder a tone.
     */
    public static void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        if (cloud == null) {
            cloud = CloudStorageServer.start();
            voice = VoiceServer.start(cloud);
        }
        System.setProperty("qiniu.upload.host", cloud.host());
        System.setProperty("voice.api.url", voice.url());
        System.setProperty("voice.files.url", voice.url());
        // 440 Hz at 8000 samples a second, delivered in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long samples;
            @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, samples++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000.0));
                }
                try { Thread.sleep(size / 8); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
        // The player knows an AMR file's length: 32 bytes per 20 ms frame after the 6-byte header.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) (file.length() - 6) / 32 * 20, 0) : null;
        });
    }
}
