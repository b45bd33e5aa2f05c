package com.dorrolin.game;

import com.amap.api.services.nearby.NearbySearch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game launched (GameHost.startGame); Engine notes the engine calls of the service jobs, as
 * "OnNearByUser a,1@".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTestCase.Engine.class)
public abstract class ServicesTestCase {
	protected IceFireApp app;

	@Before
	public void launch() throws Exception {
		GameHost.newProcess(true);
		NearbySearch.destroy();
		Engine.calls.clear();
		app = GameHost.startGame().get();
	}

	/** Runs the main looper until the engine has had count calls (10 s at most). */
	protected static List<String> awaitCalls(int count) throws InterruptedException {
		GameHost.runUntil(() -> Engine.calls.size() >= count);
		System.out.println("engine calls: " + Engine.calls);
		return Engine.calls;
	}

	/** Runs the main looper for the time given, for what must not happen. */
	protected static List<String> callsAfter(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		GameHost.runUntil(() -> System.currentTimeMillis() > end);
		return Engine.calls;
	}

	@Implements(GameJNILib.class)
	public static class Engine {
		static final List<String> calls = new CopyOnWriteArrayList<String>();

		@Implementation
		protected static void nativeSetEditTextDialogResult(String text) {
			calls.add("nativeSetEditTextDialogResult " + text);
		}

		@Implementation
		protected static void onRecognizeResult(int code, String text, String name) {
			calls.add("onRecognizeResult " + code + " " + text + " " + name);
		}

		@Implementation
		protected static void OnNearByUser(String users) {
			calls.add("OnNearByUser " + users);
		}

		@Implementation
		protected static void OnNearByResult(String places) {
			calls.add("OnNearByResult " + places);
		}

		@Implementation
		protected static void OnHttpRequest(String key, int code, String text) {
			calls.add("OnHttpRequest " + key + " " + code + " " + text);
		}

		@Implementation
		protected static void OnGetEvaluations(String json) {
			calls.add("OnGetEvaluations " + json);
		}

		@Implementation
		protected static void OnCommitEvaluation(String json) {
			calls.add("OnCommitEvaluation " + json);
		}

		@Implementation
		protected static void OnDeleteEvaluation(String json) {
			calls.add("OnDeleteEvaluation " + json);
		}

		@Implementation
		protected static void OnUpvote(String json) {
			calls.add("OnUpvote " + json);
		}

		@Implementation
		protected static void OnTakePhotoFinish(String path) {
			calls.add("OnTakePhotoFinish " + path);
		}
	}
}
