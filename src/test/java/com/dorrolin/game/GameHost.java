package com.dorrolin.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.EngineStandIn;
import standin.UpdateServer;

/**
 * Plays Android's part for the game under Robolectric, for the tests and the start run: starts
 * the activities the app starts, hands their results back, runs the main looper, draws the GL
 * host's frames, and shows what is on screen.
 */
public class GameHost {
	/** A new process: the game's statics as at start. */
	public static void newProcess(boolean online) throws Exception {
		ReflectionHelpers.setStaticField(GameApp.class, "start", true);
		UpdateEngineActivity.HasCopiedSo = false;
		GameApp.mView = null;
		GameApp.s_GameJniInited = false;
		ReflectionHelpers.setStaticField(JniProxy.class, "channelPlatformInterface", null);
		EngineStandIn.calls.clear();
		UpdateServer.start();
		// Android's runtime has a default handler for uncaught exceptions, which CrashHandler keeps.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				e.printStackTrace();
			}
		});
		setOnline(online);
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
	}

	/** The launcher starts the game's activity. */
	public static ActivityController<IceFireApp> launch() {
		return Robolectric.buildActivity(IceFireApp.class).setup();
	}

	/** The whole launch, online: the game activity, its update screen, the result, the first frame. */
	public static ActivityController<IceFireApp> startGame() throws Exception {
		ActivityController<IceFireApp> game = launch();
		runStartedActivity(game.get(), null);
		frame();
		return game;
	}

	/** Runs the action and tells whether it tried to end the process (System.exit). */
	public static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Starts the activity the app asked for with startActivityForResult and hands its result back when it finishes. */
	public static Activity runStartedActivity(Activity app, ScreenListener listener) throws Exception {
		runUntil(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
		final Activity screen = Robolectric.buildActivity(cls, started.intent).setup().get();
		if (listener != null)
			listener.onScreen(screen);
		runUntil(() -> screen.isFinishing());
		shadowOf(app).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		runUntil(() -> true);
		return screen;
	}

	public interface ScreenListener {
		void onScreen(Activity screen) throws Exception;
	}

	/** The GL host's part: a surface of the window's size and one frame, on the GL thread. */
	public static void frame() throws InterruptedException {
		final LordRender render = GameApp.mView.mlordrender;
		final int w = GameApp.mView.getRootView().getWidth(), h = GameApp.mView.getRootView().getHeight();
		onGLThread(() -> {
			render.onSurfaceChanged(null, w, h);
			render.onDrawFrame(null);
		});
		runUntil(() -> true);
	}

	/** The engine's calls after the next frame, once one of them starts with last. */
	public static List<String> engineCallsUntil(String last) throws Exception {
		assertTrue(EngineStandIn.calls.toString(), runUntil(() -> {
			try {
				frame();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return EngineStandIn.calls.stream().anyMatch(call -> call.startsWith(last));
		}));
		return EngineStandIn.calls;
	}

	/** Runs the runnable on the game thread and waits for it and every event queued before it. */
	public static void onGLThread(Runnable event) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		GameApp.mView.gameThreadQueueEvent(() -> {
			event.run();
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new IllegalStateException("game thread stuck");
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts of the visible TextViews (and Buttons) under the view. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append('[').append(((TextView) view).getText()).append("] ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** Prints the screen's texts and writes it as a PNG. */
	public static void show(String name, View root) throws Exception {
		System.out.println("SCREEN " + name + ": " + texts(root));
		if (root.getWidth() == 0) { // a dialog's window is not laid out here
			root.measure(View.MeasureSpec.makeMeasureSpec(640 * 3, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(360 * 3, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + png.getAbsolutePath());
	}
}
