/*
 * Exercises the game's screenshot, camera, gallery and event-log services under Robolectric, with
 * the game already launched and EngineStandIn.calls cleared by ServicesTestCase. A screenshot
 * request only arms the renderer, and the picture is written when the next frame is drawn on the
 * GL thread. The camera helper makes the game call, builds the CameraActivity it started from that
 * very intent, and checks the outgoing request's action. The answer helper then hands the other
 * program's result back through the activity shadow. Engine callbacks are read in order from the
 * shared call list.
 */
package com.dorrolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.EngineStandIn;

/** G16 screenshot, G17 camera and gallery pictures, G19 event log. */
public class MediaLogTest extends ServicesTestCase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotOfTheNextFrameIsSavedAndAddedToTheGallery() throws Exception {
		// The request calls below only record the target path, so each one is followed by a frame
		// drawn through this renderer.
		final LordRender render = GameApp.mView.mlordrender;
		// A path that can't be written: no picture, no gallery entry, and the frames go on.
		File lost = new File(app.getCacheDir(), "none/shot.jpg");
		SystemUIUtil.screenShootAndSaveToAlbum(lost.getPath());
		GameHost.onGLThread(() -> render.onDrawFrame(null));
		assertFalse(lost.exists());
		// saveScreenShoot writes at once, and for a path inside a directory that does not exist it
		// reports false rather than throwing.
		assertFalse(SystemUIUtil.saveScreenShoot(lost.getPath()));

		File shot = new File(app.getCacheDir(), "shot.jpg");
		SystemUIUtil.screenShootAndSaveToAlbum(shot.getPath());
		// Nothing is written at request time; the file appears only after the frame below.
		assertFalse(shot.exists());
		GameHost.onGLThread(() -> {
			// The surface size set here, 64 by 32, is the size the saved bitmap must have.
			render.onSurfaceChanged(null, 64, 32);
			render.onDrawFrame(null);
		});
		Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
		// Size and format are packed into one string so that a failure shows both; 0xFF is the
		// first byte of every JPEG stream.
		assertEquals("64x32 jpeg", saved.getWidth() + "x" + saved.getHeight() + " " + (Files.readAllBytes(shot.toPath())[0] == (byte) 0xFF ? "jpeg" : "?"));

		assertTrue(SystemUIUtil.saveScreenShoot(shot.getPath()));
		List<String> broadcasts = new ArrayList<String>();
		// Every broadcast the application sent is collected, so the assertion message lists them
		// when the scan request is missing.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcasts.add(intent.getAction());
		}
		System.out.println("screenshot " + shot.length() + " bytes, broadcasts " + broadcasts);
		// The media-scanner broadcast is what places the saved file in the gallery.
		assertTrue(broadcasts.toString(), broadcasts.contains(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
	}

	/** The game's call starts CameraActivity, which asks the camera or the gallery for a picture. */
	private CameraActivity camera(Runnable gameCall, String expectedAction) {
		gameCall.run();
		// Building from the started intent carries the game's extras into the activity; setup runs
		// it through to resume, where it issues its own request.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// peek leaves the request queued, so answer can still take it.
		assertEquals(expectedAction, shadowOf(camera).peekNextStartedActivityForResult().intent.getAction());
		return camera;
	}

	/** The other program's answer, the way Android hands it back. */
	private static void answer(Activity camera, int result, Intent data) {
		// get removes the request, so each answer consumes one outstanding request.
		IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
		// receiveResult delivers to onActivityResult with the request code that belongs to that
		// intent, as Android would.
		shadowOf(camera).receiveResult(asked.intent, result, data);
	}

	@Test
	public void cameraPhotoReachesTheEngine() throws Exception {
		CameraActivity camera = camera(GameApp::takePhoto, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = shadowOf(camera).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent names the output file; four bytes beginning with the JPEG start
		// marker 0xFF 0xD8 are written there to serve as the photo.
		Files.write(new File(output.getPath()).toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
		answer(camera, Activity.RESULT_OK, new Intent());
		assertEquals("OnTakePhotoFinish " + output.getPath(), awaitCalls(1).get(0));
		assertTrue(camera.isFinishing());
	}

	@Test
	public void galleryPictureIsCopiedAndSharedMediaStaysForTheShare() throws Exception {
		Uri picked = Uri.parse("content://media/external/images/media/42");
		// Registering bytes for the content URI lets the content resolver open it like a real
		// gallery entry.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("picture 42".getBytes()));
		CameraActivity camera = camera(GameApp::takePicture, Intent.ACTION_PICK);
		answer(camera, Activity.RESULT_OK, new Intent().setData(picked));
		// For a picked picture the engine gets a local path, and its bytes equal the registered
		// ones, so the picture was copied out of the content URI.
		String path = awaitCalls(1).get(0).substring("OnTakePhotoFinish ".length());
		assertEquals("picture 42", new String(Files.readAllBytes(new File(path).toPath())));
		assertTrue(camera.isFinishing());

		// Clearing the list makes awaitCalls(1) wait for the share callback instead of returning
		// the earlier one.
		EngineStandIn.calls.clear();
		camera = camera(GameApp::shareMedia, Intent.ACTION_PICK);
		answer(camera, Activity.RESULT_OK, new Intent().setData(picked));
		// For sharing, the engine receives the content URI itself rather than a copied file.
		assertEquals("OnTakePhotoFinish " + picked, awaitCalls(1).get(0));
		// The activity stays open and is still what GetCameraActivity returns, so the share can be
		// completed through it.
		assertSame(camera, CameraActivity.GetCameraActivity());
		assertFalse(camera.isFinishing());
		// A result for request code 10001, even with null data, is what finally closes it.
		camera.onActivityResult(10001, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void failedOrCancelledPictureReachesNoEngineCall() throws Exception {
		CameraActivity camera = camera(GameApp::takePhoto, MediaStore.ACTION_IMAGE_CAPTURE);
		// An OK result with nothing written at the output path counts as a failed photo: a toast
		// and a finish, but no engine call.
		answer(camera, Activity.RESULT_OK, new Intent());
		assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
		assertTrue(camera.isFinishing());

		camera = camera(GameApp::takePicture, Intent.ACTION_PICK);
		answer(camera, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());

		// With activity checking on, Robolectric refuses intents that no component handles, so the
		// gallery request cannot start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		GameApp.takePicture();
		camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The failure to start the gallery is reported by its own toast.
		assertEquals("选取图片失败", ShadowToast.getTextOfLatestToast());
		assertTrue(camera.isFinishing());
		// 200 ms of looper time with no calls shows that none of the three failures reached the
		// engine.
		assertTrue(callsAfter(200).isEmpty());
		camera.onDestroy();
		// onDestroy clears the static reference that GetCameraActivity returns.
		assertNull(CameraActivity.GetCameraActivity());
	}

	private static List<String> loggedKeys() throws Exception {
		List<String> keys = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(UpdateEngineActivity.getAssetsOutDir(), "flurryEventFile.log").toPath())) {
			// Each log line is tab-separated, and the third field is the event key.
			keys.add(line.split("\t")[2]);
		}
		return keys;
	}

	@Test
	public void firstOccurrenceOfEachEventIsLogged() throws Exception {
		FlurryManager.LogEvent("EVENT_BATTLE_START");
		FlurryManager.LogEvent("EVENT_BATTLE_START", true);
		FlurryManager.LogEventOnce("EVENT_GUIDE_DONE");
		FlurryManager.LogError("LUA_ERROR_BATTLE", "[LUA ERROR]attempt to index a nil value", true);
		FlurryManager.LogError("LUA_ERROR_BAG", "[LUA ERROR]attempt to index a nil value", true);
		FlurryManager.LogError("", "[LUA ERROR]empty tag", true);
		FlurryManager.LogError("LUA_ERROR_SHOP", "[LUA ERROR]shop closed", false);
		List<String> keys = loggedKeys();
		System.out.println("event log: " + keys);
		// The log file may hold entries from earlier runs, so only the tail from the first
		// EVENT_BATTLE_START is compared. The repeated battle event, LUA_ERROR_BAG (whose message
		// repeats LUA_ERROR_BATTLE's), and the empty tag are all absent.
		assertEquals("[EVENT_BATTLE_START, EVENT_GUIDE_DONE, LUA_ERROR_BATTLE, LUA_ERROR_SHOP]", keys.subList(keys.indexOf("EVENT_BATTLE_START"), keys.size()).toString());
	}
}
