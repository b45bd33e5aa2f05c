package standin;

import android.content.res.AssetManager;

import com.dorrolin.game.GameApp;
import com.dorrolin.game.GameJNILib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native engine (not rebuilt). Robolectric instruments the classes that
 * declare native methods (robolectric.properties): their libraries are not loaded and their
 * natives answer their type's default. This shadow answers where a default would stop the game:
 * initGame succeeds and, the engine being up, tells GameApp the game has launched. It notes the
 * input it gets, as "touchBegin 1 10 20", for the runs to show.
 */
@Implements(GameJNILib.class)
public class EngineStandIn {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static boolean initGame(AssetManager mgr, int w, int h) {
		calls.add("initGame " + w + " " + h);
		GameApp.getApp().onGameLaunched();
		return true;
	}

	@Implementation
	protected static void onPause() {
		calls.add("onPause");
	}

	@Implementation
	protected static void onResume() {
		calls.add("onResume");
	}

	@Implementation
	protected static void touchBegin(int id, int x, int y, int code) {
		calls.add("touchBegin " + id + " " + x + " " + y);
	}

	@Implementation
	protected static void touchEnd(int id, int x, int y, int code) {
		calls.add("touchEnd " + id + " " + x + " " + y);
	}

	@Implementation
	protected static void nativeKeyDown(int keyCode) {
		calls.add("keyDown " + keyCode);
	}

	@Implementation
	protected static void nativeKeyUp(int keyCode) {
		calls.add("keyUp " + keyCode);
	}
}
