package com.dorrolin.game;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.EngineStandIn;

/**
 * The game's start command: runs IceFireApp as Android would, with the engine and update-server
 * stand-ins, printing each screen's texts and writing it to target/screens/*.png.
 * mvn -Dtest=GameStart test (add -Dgame.offline=true to start without a network, then Retry with one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class GameStart {
	@Test
	public void run() throws Exception {
		boolean offline = Boolean.getBoolean("game.offline");
		GameHost.newProcess(!offline);
		IceFireApp app = GameHost.launch().get();
		View screen = app.getWindow().getDecorView();
		GameHost.show("1-start", screen);
		if (offline) {
			Dialog network = GameHost.dialog();
			GameHost.show("1-network-dialog", network.getWindow().getDecorView());
			System.out.println("(a network comes; Retry)");
			GameHost.setOnline(true);
			network.findViewById(R.id.no).performClick();
		}
		GameHost.runStartedActivity(app, update -> GameHost.show("2-update", update.getWindow().getDecorView()));
		GameHost.show("3-game-loading", screen);
		GameHost.frame();
		GameHost.show("4-game", screen);
		System.out.println("ENGINE: " + EngineStandIn.calls);
		System.out.println("(Back)");
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = GameHost.dialog();
		GameHost.show("5-exit-dialog", exit.getWindow().getDecorView());
		System.out.println("(Yes)");
		System.out.println(GameHost.exits(() -> exit.findViewById(R.id.yes).performClick()) ? "the game ended (System.exit)" : "the game did not end");
	}
}
