/*
 * A single daemon thread runs queued Runnables one at a time, in the order they were added, and
 * static pass-throughs forward renderer sizes, input and download results to GameJNILib.
 * getInstance creates and starts the thread on first use. queueEvent only appends to the queue.
 * run blocks on take, so queued events run first in, first out on this one thread. The touch
 * handlers truncate float coordinates to int before the native call.
 */
package com.dorrolin.game;

import android.content.res.AssetManager;

import com.dorrolin.update.UpdateEngineActivity;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The engine's game thread and the calls LordRender makes into the engine. With
 * gameThreadEnabled the events run on this thread, otherwise on the GL thread.
 */
public class GameThread extends Thread {
	/**
	 * GameView.gameThreadQueueEvent reads this on every event, so changing it sends later events
	 * to the other thread while earlier ones stay where they were queued.
	 */
	public static boolean gameThreadEnabled = false;

	private static GameThread sInstance;

	private final LinkedBlockingQueue<Runnable> mEventQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * Synchronized, so two first callers cannot start two threads; as a daemon, the loop never
	 * keeps the process alive.
	 */
	public static synchronized GameThread getInstance() {
		if (sInstance == null) {
			sInstance = new GameThread();
			sInstance.setDaemon(true);
			sInstance.start();
		}
		return sInstance;
	}

	public void queueEvent(final Runnable event) {
		mEventQueue.add(event);
	}

	@Override
	public void run() {
		try {
			// take waits while the queue is empty, and only an interrupt leaves the loop; an
			// exception thrown by an event propagates out of run and ends the thread.
			while (true) {
				mEventQueue.take().run();
			}
		} catch (InterruptedException e) {
			// ends the thread
		}
	}

	public void onSurfaceChanged(final int width, final int height) {
		GameJNILib.resetWindowSize(width, height);
	}

	/** The engine starts on the first frame; s_GameJniInited tells whether it did. */
	public static void initGame(final AssetManager mgr, final int width, final int height) {
		GameApp.s_GameJniInited = GameJNILib.initGame(mgr, width, height);
	}

	/** Hands the engine the download results that came in since the last frame. */
	public static void updateDownloadURLStatus() {
		Runnable status;
		// poll keeps draining until the queue is empty, including results added during the drain;
		// each Runnable makes its GameJNILib download call on the calling thread.
		while ((status = UpdateEngineActivity.mUrlDownloadStatus.poll()) != null) {
			status.run();
		}
	}

	public static void handleActionDown(final int id, final float x, final float y, final int touchnum) {
		GameJNILib.touchBegin(id, (int) x, (int) y, touchnum);
	}

	public static void handleActionUp(final int id, final float x, final float y, final int touchnum) {
		GameJNILib.touchEnd(id, (int) x, (int) y, touchnum);
	}

	public static void handleActionMove(final int[] ids, final float[] xs, final float[] ys, final int touchnum) {
		// One touchMove per pointer in the arrays copied from the event; touchnum is that event's
		// pointer count, the same for each call.
		for (int i = 0; i < ids.length; i++) {
			GameJNILib.touchMove(ids[i], (int) xs[i], (int) ys[i], touchnum);
		}
	}

	public static void handleActionCancel(final int[] ids, final float[] xs, final float[] ys) {
		for (int i = 0; i < ids.length; i++) {
			// Each pointer in the cancelled event gets a touchEnd, with the array length passed as
			// the touch count.
			GameJNILib.touchEnd(ids[i], (int) xs[i], (int) ys[i], ids.length);
		}
	}

	public static void handleKeyDown(final int keyCode) {
		GameJNILib.nativeKeyDown(keyCode);
	}

	public static void handleKeyup(final int keyCode) {
		GameJNILib.nativeKeyUp(keyCode);
	}

	public static void handleMotionController(final float ls_x, final float ls_y, final float rs_x, final float rs_y,
			final float lt_triger, final float rt_triger) {
		GameJNILib.nativehandleMotionController(ls_x, ls_y, rs_x, rs_y, lt_triger, rt_triger);
	}

	public static void handleInsertText(final String text) {
		GameJNILib.nativeInsertText(text);
	}

	public static void handleDeleteBackward() {
		GameJNILib.nativeDeleteBackward();
	}
}
