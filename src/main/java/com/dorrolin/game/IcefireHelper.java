package com.dorrolin.game;

import android.app.Activity;

/**
 * The engine's way to the Java dialogs: it calls showDialog and showEditTextDialog, which go to
 * the listener (GameApp) given to init; the text typed in the edit box goes back to the engine on
 * the GL thread.
 */
public class IcefireHelper {
	private static IcefireHelperListener sIcefireHelperListener;

	public static void init(final Activity pActivity, final IcefireHelperListener pIcefireHelperListener) {
		sIcefireHelperListener = pIcefireHelperListener;
	}

	public static void showDialog(final String pTitle, final String pMessage) {
		sIcefireHelperListener.showDialog(pTitle, pMessage);
	}

	public static void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag,
			final int pReturnType, final int pMaxLength) {
		sIcefireHelperListener.showEditTextDialog(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
	}

	public static void setEditTextDialogResult(final String pResult) {
		sIcefireHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				GameJNILib.nativeSetEditTextDialogResult(pResult);
			}
		});
	}

	public static interface IcefireHelperListener {
		public void showDialog(final String pTitle, final String pMessage);

		public void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag,
				final int pReturnType, final int pMaxLength);

		public void runOnGLThread(final Runnable pRunnable);
	}
}
