package com.dorrolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrolin.update.UpdateEngineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.EngineStandIn;
import standin.GameServer;

/** G15: the engine's HTTP requests against the game-server stand-in. */
public class HttpServicesTest extends ServicesTestCase {
	private GameServer server;
	private String host;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		// Base URL under which the evaluation requests are built.
		host = server.url() + "/evaluations";
		// The server list download (G5) reads the url list, which names the package type.
		JniProxy.DownloadServerState();
		// Draws frames until the engine records the download's success callback.
		GameHost.engineCallsUntil("OnDownloadURLSuc serverstatus.bin");
		assertEquals("android", UpdateEngineActivity.getmProperties().getProperty("packageType"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Clears the recorded calls, runs the request, waits for one engine call and fails unless
	 * exactly one arrived.
	 */
	private static String call(Runnable request) throws Exception {
		EngineStandIn.calls.clear();
		request.run();
		assertEquals("engine calls", 1, awaitCalls(1).size());
		return EngineStandIn.calls.get(0);
	}

	@Test
	public void maintainNoticeAndFormPostReachTheServer() throws Exception {
		// The notice targets package type android, the same as the update properties, so the
		// engine receives it.
		server.maintain(1, "android", "Maintenance until 10:00");
		assertEquals("OnHttpRequest maintain 1 Maintenance until 10:00",
				call(() -> icefireHttpRequest.AsynGetHttpRequest("maintain", server.url() + "/maintain")));

		// Called through reflection; the form body must arrive at the server unchanged.
		ReflectionHelpers.callStaticMethod(GameApp.class, "postHttpUrl", ClassParameter.from(String.class, server.url() + "/log/login"),
				ClassParameter.from(String.class, "role=7&level=30"));
		GameHost.runUntil(() -> !server.received().isEmpty());
		assertEquals("[POST /log/login role=7&level=30]", server.received().toString());
	}

	@Test
	public void evaluationsAreCommittedListedUpvotedAndDeleted() throws Exception {
		assertEquals("OnCommitEvaluation {\"id\":\"c1\",\"itemId\":5,\"roleId\":\"role7\",\"content\":\"Strong in the air\",\"pictures\":\"a.png\",\"likes\":0}",
				call(() -> FighterEvaluationManager.CommitFighterEvaluation(host, "role7", 5, "Strong in the air", "a.png")));
		// The second comment, c2, is written by role8.
		call(() -> FighterEvaluationManager.CommitFighterEvaluation(host, "role8", 5, "Too slow", ""));
		assertEquals("OnUpvote {\"commentId\":\"c1\",\"likes\":1}", call(() -> FighterEvaluationManager.UpvoteFighterEvaluation(host, "role8", 5, "c1")));

		// With the arguments 10, 0, 0 both comments come back with c2 first; with 1, 0, 1 only c1
		// comes back, holding its one like.
		String page = call(() -> FighterEvaluationManager.ReqFighterEvaluations(host, "role7", 5, 10, 0, 0));
		assertTrue(page, page.startsWith("OnGetEvaluations {\"total\":2,\"list\":[{\"id\":\"c2\""));
		page = call(() -> FighterEvaluationManager.ReqFighterEvaluations(host, "role7", 5, 1, 0, 1));
		assertTrue(page, page.startsWith("OnGetEvaluations {\"total\":2,\"list\":[{\"id\":\"c1\"") && page.endsWith("\"likes\":1}]}"));
		page = call(() -> FighterEvaluationManager.ReqFighterEvaluationByRole(host, "role7", 5, "role8"));
		assertTrue(page, page.startsWith("OnGetEvaluations {\"total\":1,\"list\":[{\"id\":\"c2\""));

		// Deleting their own comment gives the engine a callback whose body is null.
		assertEquals("OnDeleteEvaluation null", call(() -> FighterEvaluationManager.DeleteFighterEvaluation(host, "role7", 5, "c1")));
		page = call(() -> FighterEvaluationManager.ReqFighterEvaluations(host, "role7", 5, 10, 0, 0));
		assertTrue(page, page.startsWith("OnGetEvaluations {\"total\":1,"));
	}

	@Test
	public void refusedOrFailedRequestsReachNoCallback() throws Exception {
		call(() -> FighterEvaluationManager.CommitFighterEvaluation(host, "role7", 5, "Mine", ""));
		EngineStandIn.calls.clear();
		// The notice targets another package type, so the maintenance check gives no callback.
		server.maintain(1, "ios", "Only for the other package");
		icefireHttpRequest.AsynGetHttpRequest("maintain", server.url() + "/maintain");
		// Port 1 on the loopback address refuses the connection, so the request fails.
		icefireHttpRequest.AsynGetHttpRequest("maintain", "http://127.0.0.1:1/maintain");
		// Each request below fails: empty role, a comment owned by role7, an unknown comment id.
		FighterEvaluationManager.CommitFighterEvaluation(host, "", 5, "No role", "");
		FighterEvaluationManager.DeleteFighterEvaluation(host, "role8", 5, "c1");
		FighterEvaluationManager.UpvoteFighterEvaluation(host, "role7", 5, "c404");
		FighterEvaluationManager.ReqFighterEvaluationByRole(host, "role7", 5, "role9");
		// Only the query for role9, who wrote nothing, answers, with an empty page.
		assertEquals("[OnGetEvaluations {\"total\":0,\"list\":[]}]", callsAfter(1500).toString());
	}
}
