/*
 * Drives ArcVoiceManager's static voice calls as the game engine does and checks the callbacks
 * EngineStandIn records. Each test starts a fresh game process with the game thread off, so engine
 * callbacks arrive only when GameHost.frame runs. callsUntil pumps the main looper and frames
 * until the wanted callback appears, and tests then compare the whole ordered list, so each call's
 * position is part of what is checked.
 */
package com.dorrolin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.daltevel.Interface.TorsaNexCore;
import com.daltevel.test.VoiceMachine;
import com.torsanex.operation.AudioOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.EngineStandIn;

/** G12: the engine's voice messages through ArcVoiceManager, with the voice and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ArcVoiceManagerTest {

	@Before
	public void startGame() throws Exception {
		GameHost.newProcess(true);
		// With the game thread off, frames run only through GameHost.frame, which callsUntil
		// calls.
		GameThread.gameThreadEnabled = false;
		VoiceMachine.start();
		TorsaNexCore.RemoveInstance();
		AudioOperation.RemoveInstance();
		GameHost.runStartedActivity(GameHost.launch().get(), null);
		GameHost.frame();
		// Gives the voice manager a user before any recording, as the game does after start-up.
		ArcVoiceManager.InitInfo("user7");
		// Drops the calls made during start-up, so the lists compared below hold only this test's
		// callbacks.
		EngineStandIn.calls.clear();
	}

	/** The engine's calls, running the main looper and game frames until one starts with last. */
	private static List<String> callsUntil(String last) throws Exception {
		// Up to 400 rounds of 50 ms looper time, one frame and 20 ms sleep, matching by prefix;
		// the list is returned even without a match, so the following assertion shows what did
		// arrive.
		for (int i = 0; i < 400 && !EngineStandIn.calls.stream().anyMatch(call -> call.startsWith(last)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			GameHost.frame();
			Thread.sleep(20);
		}
		return EngineStandIn.calls;
	}

	@Test
	public void recordUploadThenDownloadAndPlay() throws Exception {
		String dir = ArcVoiceManager.audioFileDirectory;
		ArcVoiceManager.StartRecordingAudio("msg", "msg");
		Thread.sleep(1500);
		ArcVoiceManager.StopRecordingAudio();
		// Both the start and the stop report code 0, and nothing else is reported between them.
		assertEquals("[onStartRecord 0, onStopRecord 0]", callsUntil("onStopRecord").toString());

		ArcVoiceManager.UploadArcAudio("msg");
		callsUntil("onUploadAudio");
		String key = ArcVoiceManager.GetDownLoadUrl();
		assertTrue(key, key.startsWith("voice/YOUR_ARC_APP_ID/"));
		// Index 2 is the third call, after the two recording callbacks; it carries the returned
		// key and the local AMR path.
		assertEquals("onUploadAudio 0 " + key + " " + dir + "/msg.amr", EngineStandIn.calls.get(2));

		ArcVoiceManager.DownloadArcAudioFromUrlAndPlay(key, "heard");
		// Index 4 is the play finish; the download's own callback sits at index 3, so download is
		// reported before playback ends.
		assertEquals("onFinishPlay 0 " + dir + "/heard.amr", callsUntil("onFinishPlay").get(4));
		assertEquals("onOnlyDownloadAudio 0 " + dir + "/heard.amr", EngineStandIn.calls.get(3));
		// The downloaded file must match the recorded one byte for byte, proving the key led back
		// to the same upload.
		assertArrayEquals(Files.readAllBytes(new File(dir, "msg.amr").toPath()), Files.readAllBytes(new File(dir, "heard.amr").toPath()));

		ArcVoiceManager.setVolume(4);
		ArcVoiceManager.raiseVolume(false);
		// One raise from 4 gives 5, so raiseVolume(false) is checked as a single step of one.
		assertEquals(5f, ArcVoiceManager.getRecordingVolume(), 0f);
	}

	@Test
	public void recordingWithoutTheMicrophoneStartsThenEnds() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		ArcVoiceManager.StartRecordingAudio("msg", "msg");
		// Without the microphone the start still reports 0, and the stop that follows reports -1.
		assertEquals("[onStartRecord 0, onStopRecord -1]", callsUntil("onStopRecord").toString());
	}

	@Test
	public void cancelReportsNothingAndAnUnknownKeyFails() throws Exception {
		String dir = ArcVoiceManager.audioFileDirectory;
		ArcVoiceManager.StartRecordingAudio("msg", "msg");
		Thread.sleep(500);
		ArcVoiceManager.CancelRecordingAudio();
		ArcVoiceManager.DownloadArcAudioFromUrl("voice/none", "none");
		// The cancel adds no stop callback, and the unknown key reports -1 with the path the file
		// would have had.
		assertEquals("[onStartRecord 0, onOnlyDownloadAudio -1 " + dir + "/none.amr]", callsUntil("onOnlyDownloadAudio").toString());
		// Waits up to 5 s for the recorder to delete its raw file after the cancel.
		for (int i = 0; i < 100 && new File(dir, "msg.pcm").exists(); i++) Thread.sleep(50);
		// Only the entry named open is left, so neither the recording nor the failed download
		// leaves a file behind.
		assertEquals("[open]", java.util.Arrays.toString(new File(dir).list()));
	}
}
