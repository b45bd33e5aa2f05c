package com.dorrolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorrolin.update.UpdateEngineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Before
	public void newProcess() throws Exception {
		GameHost.newProcess(true);
	}

	/** G1: splash, update screen (no newer version on the server), game view, engine up, overlay gone. */
	@Test
	public void launchReachesTheGameView() throws Exception {
		IceFireApp app = GameHost.launch();
		GameHost.runStartedActivity(app, screen -> assertTrue(screen instanceof UpdateEngineActivity));
		assertTrue(UpdateEngineActivity.HasCopiedSo);
		assertNotNull(GameApp.mView);
		assertEquals(View.VISIBLE, GameApp.m_launchLayout.getVisibility());
		GameHost.frame();
		assertTrue(GameApp.s_GameJniInited);
		assertEquals(View.GONE, GameApp.m_launchLayout.getVisibility());
	}
}
