package com.dorrolin.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's GL surface. Its renderer (LordRender) draws the engine's frames; touches go to the
 * renderer's handlers on the game thread, and gameThreadQueueEvent runs work there.
 */
public class GameView extends GLSurfaceView {
	public LordRender mlordrender;

	private IcefireEditText mIcefireEditText;

	public GameView(final Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
	}

	public void setLordRenderer(final LordRender renderer) {
		mlordrender = renderer;
		setRenderer(renderer);
	}

	/**
	 * Runs the event on the game thread: GameThread when it is enabled, else the GL thread.
	 * Callable from any thread.
	 */
	public void gameThreadQueueEvent(final Runnable event) {
		if (GameThread.gameThreadEnabled) {
			GameThread.getInstance().queueEvent(event);
		} else {
			queueEvent(event);
		}
	}

	public void setIcefireEditText(final IcefireEditText edittext) {
		mIcefireEditText = edittext;
		edittext.setIcefireGLSurfaceView(this);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final LordRender render = mlordrender;
		if (render == null) {
			return super.onTouchEvent(event);
		}
		// The event may be recycled once this returns, so its values are copied here.
		final int touchnum = event.getPointerCount();
		final int[] ids = new int[touchnum];
		final float[] xs = new float[touchnum];
		final float[] ys = new float[touchnum];
		for (int i = 0; i < touchnum; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		final int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					render.handleActionDown(ids[index], xs[index], ys[index], touchnum);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					render.handleActionUp(ids[index], xs[index], ys[index], touchnum);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					render.handleActionMove(ids, xs, ys, touchnum);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			gameThreadQueueEvent(new Runnable() {
				@Override
				public void run() {
					render.handleActionCancel(ids, xs, ys);
				}
			});
			break;
		}
		return true;
	}
}
