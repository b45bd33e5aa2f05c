/*
 * Tests the game's download paths against local HTTP servers: the server list and notice, the app
 * self-update service with its dialogs and install intent, the engine's plain and resumable
 * downloads, FileDownloader's progress and failures, and cloud upload and download. Each test
 * starts a fresh process with the game thread off, so engine callbacks arrive only when GameHost
 * runs frames, which engineCallsUntil and runUntil do. Files are written under the update screen's
 * assets-out directory, so startGame must run before dir or partialApk is used.
 */
package com.dorrolin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrolin.update.AppUpdateManager;
import com.dorrolin.update.AppUpdateService;
import com.dorrolin.update.FileDownloader;
import com.dorrolin.update.UpdateEngineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.CloudStorageServer;
import standin.EngineStandIn;
import standin.UpdateServer;

/** G5, G9, G10, G11: the server list, the app's self-update, the engine's downloads, cloud files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Set by startGame to the update screen's assets-out directory plus "/dl"; null until then.
	 */
	private String dir;

	@Before
	public void newProcess() throws Exception {
		// A new process for each test, so no state from an earlier test's start-up carries over.
		GameHost.newProcess(true);
		GameThread.gameThreadEnabled = false;
	}

	/**
	 * Launches the app, runs the activity it starts (the update screen) and one frame, then sets
	 * dir.
	 */
	private Activity startGame() throws Exception {
		IceFireApp app = GameHost.launch().get();
		Activity updateScreen = GameHost.runStartedActivity(app, null);
		GameHost.frame();
		dir = UpdateEngineActivity.getAssetsOutDir() + "/dl";
		return updateScreen;
	}

	private static byte[] apk() {
		// 64 KiB where byte i holds i modulo 256, so any offset error in a resumed download
		// changes the bytes compared.
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		return apk;
	}

	/** Writes 1000 bytes of 'x' as the partial download name; answers the file a resumed download gives. */
	private byte[] partialApk(String name) throws IOException {
		new File(dir).mkdirs();
		byte[] partial = new byte[1000];
		Arrays.fill(partial, (byte) 'x');
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(partial);
		}
		// Expected result of a resume: the first 1000 bytes stay 'x' and the rest come from the
		// server, so byte 1000 holds 1000 modulo 256, which is 232.
		byte[] expected = apk();
		System.arraycopy(partial, 0, expected, 0, partial.length);
		return expected;
	}

	/** G5: the url list, then the server list and the notice into serverlist/, each reported to the engine. */
	@Test
	public void serverListAndNoticeDownload() throws Exception {
		startGame();
		JniProxy.DownloadServerState();
		// Waits for the server list's success with index 0; the size call is checked afterwards in
		// the same list.
		List<String> calls = GameHost.engineCallsUntil("OnDownloadURLSuc serverstatus.bin 0");
		assertTrue(calls.toString(), calls.contains("OnDownloadURLSizeChanged 20 serverstatus.bin"));
		File serverlist = new File(UpdateEngineActivity.getAssetsOutDir(), "serverlist");
		assertEquals("1 S1 127.0.0.1 open\n", new String(Files.readAllBytes(new File(serverlist, "serverstatus.bin").toPath()), "UTF-8"));
		// changeAccount fetches serverstatus.bin again beside message.bin: only message.bin is waited for.
		JniProxy.changeAccount();
		// 24 is the length of "Server list up to date.\n", the notice's text.
		assertTrue(GameHost.engineCallsUntil("OnDownloadURLSuc message.bin 0").toString(), EngineStandIn.calls.contains("OnDownloadURLSizeChanged 24 message.bin"));
		assertEquals("Server list up to date.\n", new String(Files.readAllBytes(new File(serverlist, "message.bin").toPath()), "UTF-8"));
	}

	/** G9: a newer version on the server: the service downloads the APK, progress, done dialog, install intent. */
	@Test
	public void appUpdateDownloadsAndOffersTheInstall() throws Exception {
		// updateScreen announces version 2 at the given URL, so the app sees a newer version and
		// starts the update service.
		Activity screen = updateScreen(UpdateServer.URL + "game.apk");
		// The service is built from the intent the screen started and given one start command.
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1).get();
		assertTrue(GameHost.runUntil(() -> GameHost.dialog() instanceof LedoDialog));
		// The progress dialog is picked out of every dialog shown; by the time the done dialog
		// shows it is already closed.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		System.out.println("progress: " + shadowOf(progress).getMessage());
		assertTrue(shadowOf(progress).getMessage().toString().startsWith("正在更新："));
		assertFalse(progress.isShowing());
		Dialog done = GameHost.dialog();
		assertEquals("[冰火] [新版本已下载完成，请安装] [确定] ", GameHost.texts(done.getWindow().getDecorView()));
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the install intent must be the whole 64 KiB APK.
		assertArrayEquals(apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(shadowOf(service).isStoppedBySelf());

		done.findViewById(R.id.yes).performClick();
		assertFalse(done.isShowing());
		// Pressing OK starts the same install intent again.
		assertEquals(install, shadowOf(screen).getNextStartedActivity());
	}

	/** G9 failure: the APK's server goes away after telling the size: the failure dialog; OK stops all. */
	@Test
	public void appUpdateFailureShowsTheFailureDialog() throws Exception {
		// A one-connection server on loopback: it reads the request, announces 50000 bytes, sends
		// none and closes, so the download ends short of the announced size.
		final ServerSocket oneShot = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = oneShot.accept()) {
				socket.getInputStream().read(new byte[4096]);
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 50000\r\n\r\n".getBytes("UTF-8"));
				oneShot.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		Activity screen = updateScreen("http://127.0.0.1:" + oneShot.getLocalPort() + "/game.apk");
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1).get();
		assertTrue(GameHost.runUntil(() -> GameHost.dialog() instanceof LedoDialog));
		Dialog failed = GameHost.dialog();
		assertEquals("[下载失败] [网络连接失败，请稍后重试] [确定] ", GameHost.texts(failed.getWindow().getDecorView()));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(GameHost.exits(() -> failed.findViewById(R.id.yes).performClick()));
		// OK stops the service the update screen started, whose intent is held in
		// mAppUpdateServiceIntent.
		assertEquals(UpdateEngineActivity.mAppUpdateServiceIntent, shadowOf(screen).getNextStoppedService());
		assertTrue(GameApp.getApp().isFinishing());
	}

	/** G9: the APK's size can't be had (its server is gone): the failure dialog, with no APK and with a partial one. */
	@Test
	public void appUpdateWithoutTheApkSizeFails() throws Exception {
		// Binds a port and frees it at once, so connecting to it is expected to be refused.
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = closed.getLocalPort();
		}
		Activity screen = updateScreen("http://127.0.0.1:" + closedPort + "/game.apk");
		Intent update = shadowOf(screen).getNextStartedService();
		// The APK's local path: the app's external files directory, then m_DownloadDir, then the
		// name in local_apkName.
		File apk = new File(new File(GameApp.getApp().getExternalFilesDir(null), AppUpdateManager.m_DownloadDir), GameApp.getApp().getString(R.string.local_apkName));
		Dialog failed = null;
		// Two rounds: first with no local APK, then with a 1000-byte partial one; both must end in
		// the failure dialog.
		for (boolean partial : new boolean[] {false, true}) {
			if (partial)
				Files.write(apk.toPath(), new byte[1000]);
			Robolectric.buildService(AppUpdateService.class, update).create().startCommand(0, 1);
			// The previous round's dialog, copied for the lambda, so the wait accepts only a newly
			// shown dialog.
			Dialog before = failed;
			assertTrue(GameHost.runUntil(() -> GameHost.dialog() instanceof LedoDialog && GameHost.dialog() != before));
			failed = GameHost.dialog();
			assertEquals("[下载失败] [网络连接失败，请稍后重试] [确定] ", GameHost.texts(failed.getWindow().getDecorView()));
		}
	}

	private static Activity updateScreen(String apkUrl) throws Exception {
		// Version 2 is announced only while the app launches; finally restores version 1 so later
		// tests see no update.
		UpdateServer.putVersion(2, apkUrl);
		try {
			IceFireApp app = GameHost.launch().get();
			// Waits for the app to start an activity for a result, then builds
			// UpdateEngineActivity from that intent.
			GameHost.runUntil(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
			Activity screen = Robolectric.buildActivity(UpdateEngineActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
			assertTrue(GameHost.runUntil(() -> shadowOf(screen).peekNextStartedService() != null));
			return screen;
		} finally {
			UpdateServer.putVersion(1, UpdateServer.URL + "game.apk");
		}
	}

	/** G10: an engine download reports its size and success with its index; a missing file reports failure. */
	@Test
	public void engineDownloadSucceedsOrFails() throws Exception {
		startGame();
		// The last argument, 7, is the index the success report must carry.
		SystemUIUtil.AsynDownloadOneFile(UpdateServer.URL + "serverlist/message.bin", dir, "notice.bin", 5000, 7);
		List<String> calls = GameHost.engineCallsUntil("OnDownloadURLSuc notice.bin");
		// One at a time: the client's requests share one HTTP context, so two at once can take each other's connection.
		SystemUIUtil.AsynDownloadOneFile(UpdateServer.URL + "missing.bin", dir, "missing.bin", 5000, 8);
		GameHost.engineCallsUntil("OnDownloadURLFailed");
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("OnDownloadURLSizeChanged 24 notice.bin",
				"OnDownloadURLSuc notice.bin 7", "OnDownloadURLFailed missing.bin 0")));
		// The notice file is the server's message.bin, whose text is 24 bytes long.
		assertEquals(24, new File(dir, "notice.bin").length());
	}

	/** G10: the resumable download asks for the rest of a partial file; a cancelled one reports nothing. */
	@Test
	public void resumableDownloadResumesAndCancelStopsIt() throws Exception {
		startGame();
		byte[] expected = partialApk("game.apk");
		// A resumable download over the 1000-byte partial file with index 3; the result must equal
		// the prepared expected bytes.
		SystemUIUtil.AsyncDownloadUseBR(UpdateServer.URL + "game.apk", dir, "game.apk", 5000, 3);
		GameHost.engineCallsUntil("OnDownloadURLSuc game.apk 3");
		assertArrayEquals(expected, Files.readAllBytes(new File(dir, "game.apk").toPath()));

		// A listening socket that never answers, so the download can only wait until it is
		// cancelled.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SystemUIUtil.AsyncDownloadUseBR("http://127.0.0.1:" + silent.getLocalPort() + "/x", dir, "silent.bin", 500, 4);
			SystemUIUtil.CancelDownloadUseBR();
			// Waits past the download's 500 and runs a frame, so any report it still posted would
			// have reached the engine.
			Thread.sleep(1500);
			GameHost.frame();
		}
		assertFalse(EngineStandIn.calls.toString(), EngineStandIn.calls.stream().anyMatch(call -> call.contains("silent.bin")));
	}

	/** G10: FileDownloader resumes a partial file and shows its progress on the update screen; a missing file and a full disk fail. */
	@Test
	public void fileDownloaderShowsProgressAndFailures() throws Exception {
		Activity screen = startGame();
		byte[] expected = partialApk("whole.apk");
		// The third argument, true, is passed as it stands to the static DownloadOneFile, reached
		// by reflection.
		assertTrue(downloadOneFile(UpdateServer.URL + "game.apk", dir + "/whole.apk"));
		assertArrayEquals(expected, Files.readAllBytes(new File(dir, "whole.apk").toPath()));
		// A condition already true: the call is used only for the work runUntil does before
		// checking it.
		GameHost.runUntil(() -> true);
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar1)).getProgress());
		// 65536 bytes shown as 64 kb of 64 kb.
		assertEquals("64 kb/64 kb", ((TextView) screen.findViewById(R.id.progresstext)).getText().toString());

		// A missing file returns false and leaves no file behind.
		assertFalse(downloadOneFile(UpdateServer.URL + "missing.apk", dir + "/missing.apk"));
		assertFalse(new File(dir, "missing.apk").exists());

		try (FileOutputStream full = new FileOutputStream("/dev/full")) {
			String fullDevice = null;
			// Finds the descriptor of the stream opened on /dev/full, so the destination path
			// writes there and every write fails for lack of space.
			for (File fd : new File("/proc/self/fd").listFiles())
				if ("/dev/full".equals(fd.getCanonicalPath()))
					fullDevice = fd.getPath();
			assertFalse(downloadOneFile(UpdateServer.URL + "game.apk", fullDevice));
		}
		GameHost.runUntil(() -> true);
		// The full-device failure leaves this message on the update screen.
		assertEquals("存储空间不足，下载已停止", ((TextView) screen.findViewById(R.id.textViewInfo)).getText().toString());
	}

	/** G10: a server that ignores the range answers the whole file, which replaces the partial one. */
	@Test
	public void fileDownloaderTakesTheWholeFileFromAServerWithoutRanges() throws Exception {
		startGame();
		partialApk("whole.apk");
		// JDK HttpServer answering 200 with the whole file regardless of any range asked for.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, apk().length);
			exchange.getResponseBody().write(apk());
			exchange.close();
		});
		server.start();
		try {
			assertTrue(downloadOneFile("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk", dir + "/whole.apk"));
		} finally {
			server.stop(0);
		}
		// The whole APK replaces the partial file, with no 'x' bytes left at the start.
		assertArrayEquals(apk(), Files.readAllBytes(new File(dir, "whole.apk").toPath()));
	}

	private static boolean downloadOneFile(String url, String dst) {
		return ReflectionHelpers.callStaticMethod(FileDownloader.class, "DownloadOneFile",
				ClassParameter.from(String.class, url), ClassParameter.from(String.class, dst), ClassParameter.from(boolean.class, true));
	}

	/** G11: a file up to cloud storage and back; a refused upload and a missing file report failure. */
	@Test
	public void cloudUploadAndDownload() throws Exception {
		// A cloud server of this test's own, whose host the upload property points to until
		// finally clears it.
		CloudStorageServer cloud = CloudStorageServer.start();
		System.setProperty("qiniu.upload.host", cloud.host());
		// The upload manager is reset here and again in finally, together with the host property.
		qiniumanager.m_uploadManager = null;
		try {
			startGame();
			File save = new File(dir, "slot1.sav");
			save.getParentFile().mkdirs();
			Files.write(save.toPath(), "level 12".getBytes("UTF-8"));
			// The token's scope is the bucket alone, and this upload is expected to report true.
			qiniumanager.UploadFile(save.getPath(), "save/slot1", cloud.uploadToken("bucket", 600));
			GameHost.engineCallsUntil("OnQiniuUploadResult save/slot1");
			// The token is limited to the key save/other while the upload uses save/slot2, so it
			// is refused and reports false.
			qiniumanager.UploadFile(save.getPath(), "save/slot2", cloud.uploadToken("bucket:save/other", 600));
			GameHost.engineCallsUntil("OnQiniuUploadResult save/slot2");
			assertEquals("level 12", new String(cloud.file("save/slot1"), "UTF-8"));

			qiniumanager.DownloadFile("http://" + cloud.host() + "/save/slot1", dir + "/back/", "slot1.sav", 5000);
			// slot2 was never stored, so this download fails with 0 and writes no file.
			qiniumanager.DownloadFile("http://" + cloud.host() + "/save/slot2", dir + "/back/", "slot2.sav", 5000);
			GameHost.engineCallsUntil("OnQiniuDownloadSeccess");
			List<String> calls = GameHost.engineCallsUntil("OnQiniuDownloadFail");
			// slot1's download reports 8, the length of "level 12".
			assertTrue(calls.toString(), calls.containsAll(Arrays.asList("OnQiniuUploadResult save/slot1 true", "OnQiniuUploadResult save/slot2 false",
					"OnQiniuDownloadSeccess slot1.sav 8", "OnQiniuDownloadFail slot2.sav 0")));
			assertEquals("level 12", new String(Files.readAllBytes(new File(dir, "back/slot1.sav").toPath()), "UTF-8"));
			assertFalse(new File(dir, "back/slot2.sav").exists());
		} finally {
			// Clears the property, the manager and the server even when an assertion fails, so
			// later tests start without them.
			System.clearProperty("qiniu.upload.host");
			qiniumanager.m_uploadManager = null;
			cloud.stop();
		}
	}
}
