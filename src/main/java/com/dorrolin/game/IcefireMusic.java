package com.dorrolin.game;

import android.media.MediaPlayer;

/**
 * Background music of the launch screen. GameApp keeps one in m_launchBGMp3, which nothing
 * assigns yet, so JniProxy.onLogined finds none to stop.
 */
public class IcefireMusic {
	private MediaPlayer mBackgroundMediaPlayer;

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
		}
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
	}
}
