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
 * initGame succeeds and, the engine being up, tells GameApp the game has launched. Its static
 * initialiser loads nothing, so the plugins reach it without the game. It notes the calls it
 * gets, as "touchBegin 1 10 20" or "OnDownloadURLSuc name 3", for the tests and runs to show; the
 * plugins' share callback is printed too, for their example's output.
 */
@Implements(GameJNILib.class)
public class EngineStandIn {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Implementation protected static void __staticInitializer__() { }

	@Implementation
	protected static boolean initGame(AssetManager mgr, int w, int h) {
		calls.add("initGame " + w + " " + h);
		GameApp.getApp().onGameLaunched();
		return true;
	}

	@Implementation protected static void onPause() { calls.add("onPause"); }
	@Implementation protected static void onResume() { calls.add("onResume"); }
	@Implementation protected static void touchBegin(int id, int x, int y, int code) { calls.add("touchBegin " + id + " " + x + " " + y); }
	@Implementation protected static void touchEnd(int id, int x, int y, int code) { calls.add("touchEnd " + id + " " + x + " " + y); }
	@Implementation protected static void nativeKeyDown(int keyCode) { calls.add("keyDown " + keyCode); }
	@Implementation protected static void nativeKeyUp(int keyCode) { calls.add("keyUp " + keyCode); }

	@Implementation protected static void nativeSetEditTextDialogResult(String text) { calls.add("nativeSetEditTextDialogResult " + text); }
	@Implementation protected static void onRecognizeResult(int code, String text, String name) { calls.add("onRecognizeResult " + code + " " + text + " " + name); }
	@Implementation protected static void OnNearByUser(String users) { calls.add("OnNearByUser " + users); }
	@Implementation protected static void OnNearByResult(String places) { calls.add("OnNearByResult " + places); }
	@Implementation protected static void OnHttpRequest(String key, int code, String text) { calls.add("OnHttpRequest " + key + " " + code + " " + text); }
	@Implementation protected static void OnGetEvaluations(String json) { calls.add("OnGetEvaluations " + json); }
	@Implementation protected static void OnCommitEvaluation(String json) { calls.add("OnCommitEvaluation " + json); }
	@Implementation protected static void OnDeleteEvaluation(String json) { calls.add("OnDeleteEvaluation " + json); }
	@Implementation protected static void OnUpvote(String json) { calls.add("OnUpvote " + json); }
	@Implementation protected static void OnTakePhotoFinish(String path) { calls.add("OnTakePhotoFinish " + path); }

	@Implementation protected static void OnDownloadURLSuc(String name, int index) { calls.add("OnDownloadURLSuc " + name + " " + index); }
	@Implementation protected static void OnDownloadURLFailed(String name, int status) { calls.add("OnDownloadURLFailed " + name + " " + status); }
	@Implementation protected static void OnDownloadURLSizeChanged(int size, String name) { calls.add("OnDownloadURLSizeChanged " + size + " " + name); }
	@Implementation protected static void OnQiniuUploadResult(String key, boolean ok) { calls.add("OnQiniuUploadResult " + key + " " + ok); }
	@Implementation protected static void OnQiniuDownloadSeccess(String name, int size) { calls.add("OnQiniuDownloadSeccess " + name + " " + size); }
	@Implementation protected static void OnQiniuDownloadFail(String name, int size) { calls.add("OnQiniuDownloadFail " + name + " " + size); }

	@Implementation protected static void onStartRecord(int tag) { calls.add("onStartRecord " + tag); }
	@Implementation protected static void onStopRecord(int tag) { calls.add("onStopRecord " + tag); }
	@Implementation protected static void onStopPlay(int id) { calls.add("onStopPlay " + id); }
	@Implementation protected static void onFinishPlay(int id, String path) { calls.add("onFinishPlay " + id + " " + path); }
	@Implementation protected static void onUploadAudio(int id, String key, String path) { calls.add("onUploadAudio " + id + " " + key + " " + path); }
	@Implementation protected static void onOnlyDownloadAudio(int id, String path) { calls.add("onOnlyDownloadAudio " + id + " " + path); }

	@Implementation
	protected static void OnSDKShareCallBack(String tag) {
		calls.add("OnSDKShareCallBack " + tag);
		System.out.println("engine OnSDKShareCallBack " + tag);
	}
}
