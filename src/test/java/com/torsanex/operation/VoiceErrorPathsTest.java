/*
 * Runs the core's voice operations (recording, playback, upload and download) under Robolectric
 * and checks the events the core writes into the shared EventLog, each a pipe-separated string of
 * result kind, path or key, and reason. setUp starts VoiceMachine, rebuilds the TorsaNexCore
 * singleton on a new activity with this log, then empties the log so each test counts only its own
 * events. Recording, upload and download report later, so their tests wait on log.waitFor, while
 * the play failure is read straight after the call. Upload tests choose their server through the
 * voice.api.url system property.
 */
package com.torsanex.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioRecord;

import com.daltevel.Interface.EventLog;
import com.daltevel.Interface.TorsaNexCore;
import com.daltevel.test.VoiceMachine;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

/** The failures that the recorder, the player, the upload and the download report. */
@RunWith(RobolectricTestRunner.class)
public class VoiceErrorPathsTest {
    EventLog log = new EventLog();
    TorsaNexCore core;
    String dir;

    @Before
    public void setUp() throws Exception {
        VoiceMachine.start();
        // Removing the instance first makes GetInstance return a core built for this test's
        // activity and log rather than one left by an earlier test.
        TorsaNexCore.RemoveInstance();
        TorsaNexCore.CreateInstance(Robolectric.buildActivity(Activity.class).setup().get(), log);
        core = TorsaNexCore.GetInstance();
        // Creation may already have logged events, so clearing here keeps every expected count
        // starting from zero.
        log.events.clear();
        dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
    }

    @Test
    public void recordingThatCannotWriteReportsOneFailureAndNoSuccess() throws Exception {
        // The "none" subdirectory is never created, so the recorder cannot open its output and
        // must report one recordFailure carrying startRecordException and no recordSuccess.
        core.startRecordingAudio(dir + "/none/a.pcm", dir + "/none/a.amr");
        List<String> events = log.waitFor(1);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("recordFailure|" + dir + "/none/a.pcm|startRecordException:"));
    }

    @Test
    public void recordingReleasesTheRecorder() throws Exception {
        core.startRecordingAudio(dir + "/r.pcm", dir + "/r.amr");
        AudioRecord record = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), because MediaOperation's private
        // audioRecord field may be set only after startRecordingAudio returns.
        for (int i = 0; i < 100 && record == null; i++, Thread.sleep(20)) {
            record = ReflectionHelpers.getField(MediaOperation.GetMediaOperation(), "audioRecord");
        }
        core.stopRecordingAudio();
        assertEquals("recordSuccess|" + dir + "/r.amr", log.waitFor(1).get(0));
        // The local reference still points at the recorder even if the field is cleared, so its
        // uninitialised state shows it was released.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
    }

    @Test
    public void playingAMissingFileFails() throws Exception {
        core.startPlayingAudioRecording(dir + "/missing.amr");
        // No wait: the failure must already be logged when startPlayingAudioRecording returns.
        assertTrue(log.events.get(0).startsWith("playFailure|" + dir + "/missing.amr|playRecordException:"));
    }

    @Test
    public void uploadWithoutTokenServerFails() throws Exception {
        // Port 1 on loopback is not expected to have a listener, so the request cannot connect and
        // the failure comes from onNetInterrupt.
        System.setProperty("voice.api.url", "http://127.0.0.1:1");
        core.uploadArcAudioFile(dir + "/a.amr", "app", "filekey", "user");
        assertEquals("uploadFailure|" + dir + "/a.amr|uploadFile::onNetInterrupt::Exception:", log.waitFor(1).get(0));
    }

    @Test
    public void tokenReplyWithoutTokenFailsOnceWithoutUploading() throws Exception {
        // Port 0 takes any free port, and the handler answers every path with JSON holding only a
        // key.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"key\":\"k\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("voice.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        core.uploadArcAudioFile(dir + "/a.amr", "app", "filekey", "user");
        // Asking for two events but expecting one shows the failure is reported once and no upload
        // result follows it.
        List<String> events = log.waitFor(2);
        // The server is stopped before the asserts, so a failing assert leaves no server running.
        server.stop(0);
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("uploadFailure|" + dir + "/a.amr|uploadFile::getResult::Exception:"));
    }

    @Test
    public void uploadOfAMissingFileFails() throws Exception {
        core.uploadArcAudioFile(dir + "/missing.amr", "app", "filekey", "user");
        String event = log.waitFor(1).get(0);
        // The reason here starts with the brace text rather than an exception name.
        assertTrue(event, event.startsWith("uploadFailure|" + dir + "/missing.amr|{ver:"));
    }

    @Test
    public void downloadOfAnUnknownKeyFailsAndLeavesNoFile() throws Exception {
        core.downloadArcAudioFile(dir + "/got.amr", "voice/none");
        assertEquals("downloadFailure|voice/none|" + dir + "/got.amr|onNetInterrupt", log.waitFor(1).get(0));
        // A failed download must leave no file at the target path.
        assertFalse(new File(dir, "got.amr").exists());
    }
}
