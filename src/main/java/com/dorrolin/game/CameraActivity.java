package com.dorrolin.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by GameApp.takePicture (1: a picture from the gallery), takePhoto (2: the camera) and
 * shareMedia (3: a picture from the gallery to share). The picture is handed to the engine through
 * GameJNILib.OnTakePhotoFinish: as a file path for 1 and 2, after which the activity closes, and
 * as its content uri for 3, after which it stays open so that PluginShare can share it over this
 * activity (GetCameraActivity) until the share returns.
 */
public class CameraActivity extends Activity {
	private static final int SHARE_REQUEST = 10001;

	private static int selectProperty = 1;
	private static CameraActivity cameraActivity = null;

	private File pictureFile;

	public static void setSelectProperty(int property) {
		selectProperty = property;
	}

	public static CameraActivity GetCameraActivity() {
		return cameraActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraActivity = this;
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		pictureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent;
		if (selectProperty == 2) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		try {
			startActivityForResult(intent, selectProperty);
		} catch (Exception e) {
			fail(selectProperty);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHARE_REQUEST || resultCode != RESULT_OK) {
			finish();
			return;
		}
		String result = null;
		if (requestCode == 2) {
			result = pictureFile.length() > 0 ? pictureFile.getPath() : null;
		} else if (data != null && data.getData() != null) {
			result = requestCode == 3 ? data.getData().toString() : copyToFile(data.getData());
		}
		if (result == null) {
			fail(requestCode);
			return;
		}
		final String path = result;
		GameApp.mView.gameThreadQueueEvent(new Runnable() {
			public void run() {
				GameJNILib.OnTakePhotoFinish(path);
			}
		});
		if (requestCode != 3) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (cameraActivity == this) {
			cameraActivity = null;
		}
		super.onDestroy();
	}

	private void fail(int property) {
		Toast.makeText(this, property == 2 ? R.string.takephotoerror : R.string.takepictureerror, Toast.LENGTH_SHORT).show();
		finish();
	}

	private String copyToFile(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(pictureFile);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return pictureFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
