/*
 * Exercises the game's dialogs and its web page screen through their views. It covers an engine
 * message box, a text input box whose result goes to the engine, the web page with its SSL dialog
 * and close confirmation, a GET request, and the resource error box that deletes unpacked
 * resources and exits. The class extends ServicesTestCase, whose app field and awaitCalls are used
 * here. show turns a dialog's texts into one string, prints it and returns it for comparison.
 */
package com.dorrolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;

/** G6 message and text input, G7 web page, G20 resource error. */
public class DialogsTest extends ServicesTestCase {

	/**
	 * GameHost.texts gives each text in brackets followed by a space, as in "[Notice] [Server
	 * restarts soon] [确定] ".
	 */
	private static String show(Dialog dialog) {
		String texts = GameHost.texts(dialog.getWindow().getDecorView());
		System.out.println("dialog shows " + texts);
		return texts;
	}

	@Test
	public void engineMessageAndTextInputReachTheEngine() throws Exception {
		IcefireHelper.showDialog("Notice", "Server restarts soon");
		// The dialog is shown through the main looper, so it exists only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog message = ShadowDialog.getLatestDialog();
		assertEquals("[Notice] [Server restarts soon] [确定] ", show(message));
		message.findViewById(R.id.yes).performClick();
		assertFalse(message.isShowing());

		IcefireHelper.showEditTextDialog("Name", "abc", 6, 1, 1, 8);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box instanceof IcefireEditBoxDialog);
		// The input field is private to the dialog, so it is reached by reflection under its field
		// name.
		EditText input = ReflectionHelpers.getField(box, "mInputEditText");
		assertEquals("abc", input.getText().toString());
		input.setText("IceDragon99");
		// Sends the done action as the keyboard would, which submits the typed text.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Advances 600 ms of looper time rather than only idling, so work posted with a delay also
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(box.isShowing());
		// Eleven typed characters reach the engine as their first eight, "IceDrago".
		assertEquals("nativeSetEditTextDialogResult IceDrago", awaitCalls(1).get(0));
	}

	@Test
	public void webPageOpensAndItsCloseButtonAsksFirst() {
		GameApp.loadUrlWebview("https://example.org/event");
		// loadUrlWebview starts the page through an intent, which is then used to build the page
		// activity.
		Intent started = shadowOf(app).getNextStartedActivity();
		LedowebviewActivity page = Robolectric.buildActivity(LedowebviewActivity.class, started).setup().get();
		WebView web = page.findViewById(R.id.ledowebView);
		assertEquals("https://example.org/event", shadowOf(web).getLastLoadedUrl());
		// Null handler and error are passed; the test checks only that a dialog appears and
		// belongs to the page.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, null, null);
		Dialog ssl = ShadowDialog.getLatestDialog();
		// The dialog's context wraps the page, so its base context must be the page itself.
		assertSame(page, ((ContextWrapper) ssl.getContext()).getBaseContext());
		ssl.dismiss();

		page.findViewById(R.id.ledowebviewfinish).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("[确定要关闭页面吗？] [关闭] [取消] ", show(ask));
		// The second button keeps the page open; the first, pressed below, finishes it and loads
		// about:blank into the web view.
		ask.findViewById(R.id.no).performClick();
		assertFalse(page.isFinishing());
		page.findViewById(R.id.ledowebviewfinish).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(page.isFinishing());
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void getModeSendsItsRequest() throws Exception {
		GameServer server = new GameServer();
		try {
			// Although a second argument is given, only a GET of the URL as written is expected at
			// the server.
			GameApp.getHttpUrl(server.url() + "/activity/sign?role=7", "day=3");
			// The request goes out only once the page activity started by the call is set up.
			Robolectric.buildActivity(LedowebviewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			// Polls up to 2 s for the request to arrive.
			for (int i = 0; i < 200 && server.received().isEmpty(); i++) {
				Thread.sleep(10);
			}
			assertEquals("[GET /activity/sign?role=7]", server.received().toString());
		} finally {
			// Stops the server in finally so a failed assertion does not leave it listening.
			server.stop();
		}
	}

	@Test
	public void resourceErrorAsksThenRemovesTheResourcesAndExits() {
		// Only the directories are created; the resource directory only needs to exist before the
		// dialog's button is pressed.
		File artres = new File(GameApp.getAssetsOutDir(), "ui/a.png");
		artres.getParentFile().mkdirs();
		GameResLoadErrorHandle.showMessageBox();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("[资源加载出错] [资源已损坏，请重新启动游戏修复] ", show(dialog));
		assertTrue(new File(GameApp.getAssetsOutDir()).exists());
		// GameHost.exits wraps the click and reports whether it ended the process.
		assertTrue(GameHost.exits(() -> dialog.findViewById(R.id.yes).performClick()));
		assertFalse(new File(GameApp.getAssetsOutDir()).exists());
		// GameApp's resource directory is removed while the update screen's one stays.
		assertTrue(new File(UpdateEngineActivity.getAssetsOutDir()).exists());
		assertTrue(app.isFinishing());
	}
}
