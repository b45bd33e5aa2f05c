/*
 * Drives the game activity through Robolectric as its tests, each starting from a fresh process
 * state set up by GameHost.newProcess with a network present. Most tests launch IceFireApp and run
 * its update screen through GameHost, then check what reached EngineStandIn.calls, the static
 * GameApp fields, the dialogs on screen or JniProxy's answers. Because the launch installs its own
 * default uncaught-exception handler, the handler seen when the test object is built is put back
 * after each test.
 */
package com.dorrolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Read when JUnit builds the test object, before newProcess and the launch replace the default
	 * handler, so it holds the handler from outside the test.
	 */
	private final Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void newProcess() throws Exception {
		GameHost.newProcess(true);
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
	}

	/** G1: splash, update screen (the server's version is not newer), game view, engine up, overlay gone. */
	@Test
	public void launchReachesTheGameView() throws Exception {
		IceFireApp app = GameHost.launch().get();
		// Starts the screen the game asked for with startActivityForResult, checks that it is the
		// update activity, waits for it to finish and hands its result back to the game.
		GameHost.runStartedActivity(app, screen -> assertTrue(screen instanceof UpdateEngineActivity));
		assertTrue(UpdateEngineActivity.HasCopiedSo);
		assertSame(GameApp.mView, ((android.view.ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
		// The launch overlay is still shown after the update screen returns; it is expected to be
		// gone only once a GL frame has run.
		assertEquals(View.VISIBLE, GameApp.m_launchLayout.getVisibility());
		GameHost.frame();
		assertTrue(GameApp.s_GameJniInited);
		assertEquals(View.GONE, GameApp.m_launchLayout.getVisibility());
	}

	/** G1 offline: the exit/retry dialog stays usable; Retry with a network goes on with the launch. */
	@Test
	public void offlineStartShowsTheDialogAndRetryGoesOn() throws Exception {
		GameHost.setOnline(false);
		IceFireApp app = GameHost.launch().get();
		// With no active network, the launch shows a dialog at once instead of starting the update
		// screen.
		Dialog dialog = GameHost.dialog();
		assertTrue(GameHost.texts(dialog.getWindow().getDecorView()).contains("网络异常,请检查网络后重试"));
		// Waits, then drains the main looper, so any delayed start of the update screen would
		// already have been posted; none may be pending while offline.
		Thread.sleep(700);
		GameHost.runUntil(() -> true);
		assertNull(shadowOf(app).peekNextStartedActivityForResult());

		// Retry while still offline closes this dialog and shows a new one rather than reusing it.
		dialog.findViewById(R.id.no).performClick();
		Dialog again = GameHost.dialog();
		assertFalse(dialog.isShowing());
		assertNotSame(dialog, again);

		GameHost.setOnline(true);
		// With a network, Retry shows no further dialog, and the launch reaches the update screen
		// and then the game view.
		again.findViewById(R.id.no).performClick();
		assertNull(GameHost.dialog());
		assertEquals("addefault", JniProxy.getPlatformID());
		GameHost.runStartedActivity(app, null);
		assertNotNull(GameApp.mView);
	}

	/** G2: a touch on the game view and a gamepad key reach the engine on the game thread. */
	@Test
	public void touchAndKeyReachTheEngine() throws Exception {
		IceFireApp app = GameHost.startGame().get();
		GameApp.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		GameApp.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// The empty event only returns once the game thread has run every event queued before it,
		// so the touch and key events above have been handled when the calls are checked.
		GameHost.onGLThread(() -> {
		});
		assertTrue(EngineStandIn.calls.toString(), EngineStandIn.calls.containsAll(java.util.Arrays.asList(
				"touchBegin 0 10 20", "touchEnd 0 12 22", "keyDown " + KeyEvent.KEYCODE_BUTTON_A, "keyUp " + KeyEvent.KEYCODE_BUTTON_A)));
	}

	/** G3: pause and resume reach the engine; Back gives the exit dialog, No stays, Yes ends the game. */
	@Test
	public void backGivesTheExitDialogAndYesEnds() throws Exception {
		ActivityController<IceFireApp> game = GameHost.startGame();
		IceFireApp app = game.get();
		// Pause and resume go through the activity lifecycle; the empty event on the game thread
		// waits until they have reached the engine.
		game.pause().resume();
		GameHost.onGLThread(() -> {
		});
		assertTrue(EngineStandIn.calls.toString(), EngineStandIn.calls.containsAll(java.util.Arrays.asList("onPause", "onResume")));

		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = GameHost.dialog();
		// The texts come in view-tree order: message, then the buttons with ids yes and no.
		assertEquals("[确定要退出游戏吗？] [退出] [取消] ", GameHost.texts(exit.getWindow().getDecorView()));
		exit.findViewById(R.id.no).performClick();
		assertFalse(exit.isShowing());
		assertFalse(app.isFinishing());

		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final Dialog exit2 = GameHost.dialog();
		// exits turns the System.exit that Yes causes into a SecurityException and reports it as
		// true.
		assertTrue(GameHost.exits(() -> exit2.findViewById(R.id.yes).performClick()));
		assertTrue(app.isFinishing());
	}

	/** G1: a second instance brought to the front closes itself; the game goes on and stays getApp(). */
	@Test
	public void secondInstanceClosesAndTheGameGoesOn() throws Exception {
		IceFireApp app = GameHost.startGame().get();
		// Only create runs; this instance carries FLAG_ACTIVITY_BROUGHT_TO_FRONT and is expected
		// to finish in onCreate.
		ActivityController<IceFireApp> second = Robolectric.buildActivity(IceFireApp.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create();
		assertTrue(second.get().isFinishing());
		// Destroying the second instance must not end the process, and GameApp.getApp must still
		// return the first one.
		assertFalse(GameHost.exits(() -> second.destroy()));
		assertSame(app, GameApp.getApp());
	}

	/** G4: the engine's JniProxy calls are answered by the platform given at start, DefaultPlatform. */
	@Test
	public void channelBridgeAnswersWithDefaultPlatform() throws Exception {
		IceFireApp app = GameHost.launch().get();
		assertEquals("addefault", JniProxy.getPlatformID());
		assertFalse(JniProxy.isLogined());
		assertEquals("", JniProxy.getUserID());
		assertEquals(ChannelPlatformConstant.SDK_NONE, JniProxy.getPlatformName());
		assertTrue(JniProxy.supportFeature(ChannelPlatformConstant.FEATURE_SWITCH_ACCOUNT));
		assertEquals("", JniProxy.getSessionId());
		// Runs the launch on until it asks for the update screen with startActivityForResult.
		GameHost.runUntil(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
	}

	/** G18: the dumps of the last run go to crashup at start, and CrashHandler is the default handler. */
	@Test
	public void crashHandlerIsTheDefaultHandler() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		// Falls back to the internal cache dir when there is no external cache dir.
		File crashes = new File(cache == null ? RuntimeEnvironment.getApplication().getCacheDir() : cache, "crashes");
		crashes.mkdirs();
		new File(crashes, "last.dmp").createNewFile();
		IceFireApp app = GameHost.launch().get();
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(new File(NativeCrashManager.getCrashUpDir(), "last.dmp").exists());
		GameHost.runUntil(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
	}

	/** G21: facts the engine reads, and the battery level pushed on change. */
	@Test
	public void deviceFactsForTheEngine() throws Exception {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 3195L * 1024 * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		IceFireApp app = GameHost.startGame().get();
		// The expected value is availMem in kilobytes: 3195 × 1024 × 1024 bytes / 1024 = 3271680.
		assertEquals(3271680, GameApp.MEM_UNUSED);
		assertEquals("1000", app.getChannelId());
		assertEquals("WIFI", app.getCurNetWorkType());
		assertTrue(AndroidSystemInfo.getAvailabeSpace() > 50 * 1024 * 1024);
		String[] size = app.getScreenResolution().split("x");
		assertTrue(Integer.parseInt(size[0]) >= Integer.parseInt(size[1]));
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		GameHost.runUntil(() -> true);
		// The expected percentage is level × 100 / scale: 45 × 100 / 50 = 90.
		assertEquals(90, app.getBatteryLevel());
	}
}
