package com.dorrolin.game;

import com.amap.api.services.nearby.NearbySearch;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EngineStandIn;

/**
 * The game launched (GameHost.startGame); EngineStandIn notes the engine calls of the service jobs
 * after it, as "OnNearByUser a,1@".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServicesTestCase {
	protected IceFireApp app;

	@Before
	public void launch() throws Exception {
		GameHost.newProcess(true);
		NearbySearch.destroy();
		app = GameHost.startGame().get();
		EngineStandIn.calls.clear();
	}

	/** Runs the main looper until the engine has had count calls (10 s at most). */
	protected static List<String> awaitCalls(int count) throws InterruptedException {
		GameHost.runUntil(() -> EngineStandIn.calls.size() >= count);
		System.out.println("engine calls: " + EngineStandIn.calls);
		return EngineStandIn.calls;
	}

	/** Runs the main looper for the time given, for what must not happen. */
	protected static List<String> callsAfter(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		GameHost.runUntil(() -> System.currentTimeMillis() > end);
		return EngineStandIn.calls;
	}
}
