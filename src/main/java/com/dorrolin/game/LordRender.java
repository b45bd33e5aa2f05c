/*
 * Renders the game on a GLSurfaceView. When GameThread runs the game it asks the native side to
 * draw; otherwise it initialises and ticks the game itself on the GL thread. The surface size
 * stored in onSurfaceChanged feeds initialisation and screenshots, and a screenshot requested
 * through SystemUIUtil is saved as a JPEG after the frame. Input calls pass straight to
 * GameThread.
 */
package com.dorrolin.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LordRender implements GLSurfaceView.Renderer {
	protected int mWidth, mHeight;
	protected int mCount;
	protected Context mContext;
	private static String mGpuName;

	public LordRender(Context context) {
		mContext = context;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		if (GameThread.gameThreadEnabled) {
			GameJNILib.RenderOneFrame();
		} else {
			// Initialisation is retried each frame until s_GameJniInited turns true, using the
			// size from onSurfaceChanged.
			if (!GameApp.s_GameJniInited) {
				GameThread.initGame(mContext.getAssets(), mWidth, mHeight);
			}

			GameThread.updateDownloadURLStatus();
			if (GameApp.s_GameJniInited) {
				GameJNILib.tick();
				GameApp.isTouch = true;
			}

			// Counts frames only on the non-threaded path.
			++mCount;
		}

		// Save a screenshot of the current frame when one was requested
		if (SystemUIUtil.bScreenShootEnable) {
			// The flag is cleared first, so one request yields at most one capture even if saving
			// fails.
			SystemUIUtil.bScreenShootEnable = false;

			Bitmap bitmap = SystemUIUtil.createBitmapFromGLSurface(0, 0, mWidth, mHeight, gl);

			File imageFile = new File(SystemUIUtil.strScreenShootSavePath);
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(imageFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// If the file can't be opened, the capture is dropped.
				return;
			}

			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
			try {
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
		mWidth = width;
		mHeight = height;

		if (GameThread.gameThreadEnabled) {
			// In threaded mode the resize runs on the game thread's queue, not the GL thread.
			GameThread.getInstance().queueEvent(new Runnable() {

				@Override
				public void run() {
					GameThread.getInstance().onSurfaceChanged(width, height);
				}
			});
		} else {
			// Before native init the resize is skipped, and initGame receives the size later.
			if (GameApp.s_GameJniInited) {
				GameJNILib.resetWindowSize(width, height);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The renderer string is stored statically and passed to the app each time a surface is
		// created.
		mGpuName = gl.glGetString(GL10.GL_RENDERER);
		GameApp.getApp().setGPUName(mGpuName);
	}

	public String getGPUName() {
		return mGpuName;
	}

	/**
	 * These handlers forward touch, key, controller and text input to GameThread unchanged.
	 */
	public void handleActionDown(final int pID, final float x, final float y, final int touchnum) {
		GameThread.handleActionDown(pID, x, y, touchnum);
	}

	public void handleActionUp(final int pID, final float x, final float y, final int touchnum) {
		GameThread.handleActionUp(pID, x, y, touchnum);
	}

	public void handleActionCancel(final int[] pIDs, final float[] xs, final float[] ys) {
		GameThread.handleActionCancel(pIDs, xs, ys);
	}

	public void handleActionMove(final int[] pIDs, final float[] xs, final float[] ys, final int touchnum) {
		GameThread.handleActionMove(pIDs, xs, ys, touchnum);
	}

	public void handleKeyDown(int pKeyCode) {
		GameThread.handleKeyDown(pKeyCode);
	}

	public void handleKeyup(int pKeyCode) {
		GameThread.handleKeyup(pKeyCode);
	}

	public void handleMotionController(final float ls_x, final float ls_y, final float rs_x, final float rs_y,
			final float lt_triger, final float rt_triger) {
		GameThread.handleMotionController(ls_x, ls_y, rs_x, rs_y, lt_triger, rt_triger);
	}

	public void handleInsertText(final String pText) {
		GameThread.handleInsertText(pText);
	}

	public void handleDeleteBackward() {
		GameThread.handleDeleteBackward();
	}
}
