package com.dorrolin.game;

/**
 * Device facts that GameApp and SystemUIUtil read.
 */
public class AndroidSystemInfo {
	/** Bytes free to this app on the storage that holds its files. */
	public static long getAvailabeSpace() {
		return GameApp.getApp().getFilesDir().getUsableSpace();
	}

	/** The GL renderer's name, "" before the game view exists. */
	public static String getGPUName() {
		return GameApp.mView != null ? GameApp.getApp().getGPUName() : "";
	}
}
