package com.daltevel.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.daltevel.Interface.TorsaNexCore;
import com.obmevio.android.R;
import com.torsanex.operation.AudioOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Jobs V2-V7 through the demo screen's buttons, with the voice and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VoiceDemoTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    File dir;

    @Before
    public void open() throws Exception {
        TorsaNexCore.RemoveInstance();
        AudioOperation.RemoveInstance();
        VoiceMachine.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dir = new File(Environment.getExternalStorageDirectory(), "Android/data/Ledo0000000/LedoSdkAccount");
    }

    void click(int id) { ((Button) activity.findViewById(id)).performClick(); }
    void type(int id, String text) { ((TextView) activity.findViewById(id)).setText(text); }

    /** Runs the main looper until a toast starting with prefix shows; returns its text. */
    String waitForToast(String prefix) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.startsWith(prefix)) return text;
            Thread.sleep(50);
        }
        throw new AssertionError("no toast " + prefix + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void v1OpensWithFragmentAndRegisters() {
        assertEquals("onRegister", ShadowToast.getTextOfLatestToast());
        assertEquals("录音", ((Button) activity.findViewById(R.id.B_startRecord)).getText());
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.B_confirm)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    /** V2 and V3: record "memo" (stop converts it to AMR and uploads it), play it to the end. */
    @Test
    public void v2v3RecordStopThenPlay() throws Exception {
        type(R.id.T_recoredFileName, "memo");
        click(R.id.B_startRecord);
        Thread.sleep(1500);
        click(R.id.B_stopRecord);
        String uploaded = waitForToast("onAudioFileUploadSuccess:" + dir + "/memo.amr");
        byte[] amr = Files.readAllBytes(new File(dir, "memo.amr").toPath());
        assertEquals("#!AMR\n", new String(amr, 0, 6, "ISO-8859-1"));
        assertTrue(amr.length > 1000);
        assertArrayEquals(amr, VoiceMachine.cloud.file(uploaded.substring(uploaded.indexOf("keyvoice/") + 3)));

        click(R.id.B_playRecord);
        assertEquals("播放", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("onAudioPlaySuccess:" + dir + "/memo.amr", ShadowToast.getTextOfLatestToast());
    }

    /** V2 cancel: the raw file is removed, nothing is converted. V3 stop: no play success. */
    @Test
    public void v2CancelAndV3StopPlay() throws Exception {
        type(R.id.T_recoredFileName, "gone");
        click(R.id.B_startRecord);
        Thread.sleep(500);
        click(R.id.B_cancelRecord);
        // The recorder's read in progress (up to half a second) ends before the cancel is seen.
        for (int i = 0; i < 100 && new File(dir, "gone.pcm").exists(); i++) Thread.sleep(20);
        assertFalse(new File(dir, "gone.pcm").exists());
        assertFalse(new File(dir, "gone.amr").exists());

        Files.write(new File(dir, "gone.amr").toPath(), new byte[6 + 32 * 100]);
        click(R.id.B_playRecord);
        click(R.id.B_stopPlay);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("停止播放", ShadowToast.getTextOfLatestToast());
    }

    /** V2 before the microphone is allowed: the prompt shows, nothing records, the failure toasts. */
    @Test
    public void v2RecordBeforePermissionFailsAndAsks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.B_startRecord);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShadowToast.showedToast("onAudioRecordFailure:" + dir + "/ccc.pcmerrorInfo:startRecordException:android.permission.RECORD_AUDIO not granted"));
        Thread.sleep(300);
        assertFalse(new File(dir, "ccc.pcm").exists());
    }

    /** V4 and V5 after a rotation: the toasts show and the download uses the uploaded key. */
    @Test
    public void v4v5AfterRotation() throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, "ccc.amr").toPath(), "#!AMR\nvoice".getBytes("ISO-8859-1"));
        activity = controller.recreate().get();
        click(R.id.B_uploadFile);
        String uploaded = waitForToast("onAudioFileUploadSuccess:" + dir + "/ccc.amrkey");
        click(R.id.B_downloadFile);
        waitForToast("onAudioFileDownloadSuccess:key:" + uploaded.substring(uploaded.indexOf("keyvoice/") + 3) + "filePath");
    }

    /** V4 and V5: upload ccc.amr, then download by the returned key under a typed name or qqq. */
    @Test
    public void v4v5UploadThenDownloadByKey() throws Exception {
        dir.mkdirs();
        byte[] data = "#!AMR\nvoice".getBytes("ISO-8859-1");
        Files.write(new File(dir, "ccc.amr").toPath(), data);
        click(R.id.B_uploadFile);
        waitForToast("onAudioFileUploadSuccess:" + dir + "/ccc.amrkeyvoice/YOUR_APP_ID/");

        type(R.id.T_downloadFileName, "got");
        click(R.id.B_downloadFile);
        waitForToast("onAudioFileDownloadSuccess:key:voice/YOUR_APP_ID/");
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "got.amr").toPath()));
        type(R.id.T_downloadFileName, "");
        click(R.id.B_downloadFile);
        waitForToast("onAudioFileDownloadSuccess:");
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "qqq.amr").toPath()));
    }

    /** V6: set from the field (empty asks for a volume), raise, lower, show the current one. */
    @Test
    public void v6Volume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.B_confirm);
        assertEquals("请输入音量。", ShadowToast.getTextOfLatestToast());
        type(R.id.T_setVolume, "99999999999");
        click(R.id.B_confirm);
        assertEquals("请输入音量。", ShadowToast.getTextOfLatestToast());
        type(R.id.T_setVolume, "5");
        click(R.id.B_confirm);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.B_raiseVolume);
        click(R.id.B_raiseVolume);
        click(R.id.B_lowVolume);
        click(R.id.B_currentVolume);
        assertEquals("当前音量:6", ShadowToast.getTextOfLatestToast());
    }

    /** V7: the device name button shows the device's maker and model. */
    @Test
    public void v7DeviceName() {
        click(R.id.B_getname);
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
                ((Button) activity.findViewById(R.id.B_getname)).getText());
    }
}
