/*
 * Static helpers that let the game reach Android services: opening links, checking network state,
 * reading the app version, showing a two-button dialog, dimming the window, tracking the gravity
 * sensor, and turning GL framebuffer pixels or a saved image file into album entries. Several
 * methods dereference the shared Activity, so setActivity must run before openUrl, the network
 * checks, getVersionStr, showDialog or saveScreenShoot; other methods go through GameApp.getApp()
 * instead. Gravity readings flow from a sensor listener into three static fields, which
 * getGravityTheta later formats as a string. screenShootAndSaveToAlbum only records a screenshot
 * request in two static fields.
 */
package com.dorrolin.game;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dorrolin.update.AsynFileDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SystemUIUtil 
{	
	/**
	 * Set only through setActivity and null until then, so any method that uses it before that
	 * call throws NullPointerException.
	 */
	static Activity m_activity = null;

	static float m_activityAlpha = 1.0f;
	static SensorManager m_SensorManager = null;
	static Sensor m_Sensor = null;
	static SensorEventListener m_SensorListener = null;
	/**
	 * Latest gravity vector components, written by the sensor listener and read by
	 * getGravityTheta; they stay zero until the first sensor event.
	 */
	static double xGravity = 0;
	static double yGravity = 0;
	static double zGravity = 0;
	/**
	 * Set together with the save path by screenShootAndSaveToAlbum; no method here clears either
	 * of them.
	 */
	static boolean bScreenShootEnable = false;
	static String strScreenShootSavePath = null;
	
	public static void setActivity(Activity activity)
	{
		m_activity = activity;
	}

	public static void showDefaultAlert(String p_sMessage)
	{

	}

	public static void openUrl(String url) 
	{
		Uri l_uri = Uri.parse(url); 
		Intent l_it = new Intent(Intent.ACTION_VIEW,l_uri); 
		// ACTION_VIEW lets the system choose the handler; if no installed app can open the URL,
		// startActivity throws.
		m_activity.startActivity(l_it);
	}

	public static boolean isWifiEnabled()
	{
		boolean bResult = false;
		Context l_contex = m_activity.getApplicationContext();
		if(l_contex != null)
		{
			ConnectivityManager l_CM = (ConnectivityManager)l_contex.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager l_telManager = (TelephonyManager)l_contex.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns true when the active network of any type is connected, or when telephony
			// reports a UMTS network type even without a connection; the active network info is
			// fetched twice, once for the null check and once for its state.
			if( ( l_CM.getActiveNetworkInfo() != null && l_CM.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
				|| ( l_telManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS ) )
			{
				bResult = true;
			}
		}
		return bResult;
	}

	public static boolean is3GEnabled()
	{
		boolean bResult = false;
		Context l_contex = m_activity.getApplicationContext();
		if(l_contex != null)
		{
			ConnectivityManager l_CM = (ConnectivityManager)l_contex.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo l_NetworkInfo = l_CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(l_NetworkInfo != null)
			{
				// isAvailable reports whether mobile connectivity is possible, not whether it is
				// up, so this can be true while the device uses another network.
				bResult = l_NetworkInfo.isAvailable();
			}
		}
		return bResult;
	}

	public static String getTimeStr( long p_lCurrentTime )
	{
		return "Time:00:00:00";
	}

	public static String getVersionStr()
	{
		String l_version = "";
		// Any failure, including a missing package, leaves the result as the empty string, as does
		// a null or empty versionName.
		try
		{
			PackageManager l_pManager = m_activity.getApplicationContext().getPackageManager();
			PackageInfo l_pInfo = l_pManager.getPackageInfo(m_activity.getApplicationContext().getPackageName(),  PackageManager.GET_META_DATA);
			if(l_pInfo!=null)
			{
				if(!TextUtils.isEmpty(l_pInfo.versionName))
				{
					l_version = l_pInfo.versionName;
				}
			}
		}catch(Exception _error){

		}
		return l_version;
	}

	public static void showDialog(String title, String message,
								  String yesStr, DialogInterface.OnClickListener yesListener,
								  String noStr, DialogInterface.OnClickListener noListener,
								  Boolean haveCancelButton)
	{
		LedoDialog ledoDialog = new LedoDialog(m_activity);
		ledoDialog.setTitle(title);
		ledoDialog.setMessage(message);
		ledoDialog.setYesOnclickListener(yesStr, yesListener);
		ledoDialog.setNoOnclickListener(noStr, noListener);
		// Without a no listener the dialog is put in single-button mode, even when noStr is given.
		if(noListener != null) {
			ledoDialog.setSingle(false);
		} else {
			ledoDialog.setSingle(true);
		}
		// haveCancelButton is unboxed here, so passing null throws NullPointerException.
		ledoDialog.setCancelable(haveCancelButton);
		ledoDialog.show();
    }

    /**
     * The download wrappers pass their arguments unchanged to AsynFileDownloader.
     */
    public static void AsynDownloadOneFile(String url, String dir, String fileName, int timeout, int index)
	{
		AsynFileDownloader.StartDownloadUrl(url, dir, fileName, timeout, index);
	}
    public static void AsyncDownloadUseBR(String url, String dir, String fileName, int timeout, int index)
	{
		AsynFileDownloader.AsyncDownloadUseBR(url, dir, fileName, timeout, index);
	}
    public static  void  CancelDownloadUseBR()
	{
		AsynFileDownloader.CancelDownloadUseBR();
	}

	public static void setViewAlpha(final float alpha)
	{
		// Window attributes are changed on the UI thread, so this method returns before the change
		// takes effect.
		GameApp.getApp().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				WindowManager.LayoutParams lp = GameApp.getApp().getWindow().getAttributes();
				// The dim strength is the inverse of alpha: alpha 1.0 gives dimAmount 0 and no
				// dimming, while alpha 0.25 gives 0.75.
				lp.dimAmount = 1.0f - alpha;
				GameApp.getApp().getWindow().setAttributes(lp);
				GameApp.getApp().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});
	}

	public static String getProductModel()
	{
		// The two strings are joined with no separator.
		return android.os.Build.PRODUCT + android.os.Build.MODEL;
	}

	public static void registerGravity()
	{
		// The null check allows registration only once per process, because unregisterGravity
		// leaves m_SensorManager set and a later call here skips registering.
		if(m_SensorManager == null)
		{
			m_SensorManager = (SensorManager)( GameApp.getApp().getSystemService(GameApp.getApp().SENSOR_SERVICE) );
			m_Sensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			m_SensorListener = new SensorEventListener(){
				public void onSensorChanged(SensorEvent event){
					// values[0] to values[2] are the x, y and z gravity components in m/s².
					xGravity = event.values[0];
					yGravity = event.values[1];
					zGravity = event.values[2];
				}
				public void onAccuracyChanged(Sensor sensor, int accuracy){}
			};
			m_SensorManager.registerListener(m_SensorListener, m_Sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	public static void unregisterGravity()
	{
		if(m_SensorManager!=null)
		{
			if(m_SensorListener != null)
				m_SensorManager.unregisterListener(m_SensorListener);
		}
	}

	public static String getGravityTheta()
	{
		int bEnable = 0;
		double x = 0, y = 0, z = 0;
		// The flag is 1 once registerGravity has created the manager, even after
		// unregisterGravity; before that the result is "0_0.0_0.0_0.0", and a live reading looks
		// like "1_0.1_9.8_0.2".
		if(m_SensorManager!=null)
		{
			bEnable = 1;
			x = xGravity;
			y = yGravity;
			z = zGravity;
		}
		return "" + bEnable + "_" + x + "_" + y + "_" + z;
	}

	public static void screenShootAndSaveToAlbum(final String picPath)
	{
		try {
            // Only records the request in the static fields; this method neither captures nor
            // saves anything.
            bScreenShootEnable = true;
            strScreenShootSavePath = picPath;
			return;
		} catch (Throwable e) {
		}

	}
	
	
	public static boolean saveScreenShoot(String picPath) throws IOException {
        // On a simulator the method reports success without touching the media store.
        if (GameJNILib.IsSimulator() == true) {
            return true;
        }
        try {
            // insertImage copies the file at picPath into the media store and returns the new
            // content URI as a string, or null; a missing file throws FileNotFoundException, which
            // returns false below.
            String imgURL = MediaStore.Images.Media.insertImage(m_activity.getApplicationContext().getContentResolver(), picPath, "screenshootpic.jpg", null);
            if (imgURL != null) {
                Uri photoUri = Uri.parse(imgURL);
                if (photoUri != null) {
                    // 更新Android媒体数据库，再次访问photo album时就有图片了
                    long nowTime = System.currentTimeMillis();
                    String strNowTime = String.valueOf(nowTime);
                    ContentValues values = new ContentValues();
                    // The title becomes screenshootpic followed by the current millisecond clock
                    // value, and the same value fills all three date columns.
                    String title = "screenshootpic" + strNowTime;
                    values.put(MediaStore.Images.ImageColumns.TITLE, title);
                    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, nowTime);
                    values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowTime);
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, nowTime);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    m_activity.getApplicationContext().getContentResolver().update(photoUri, values, null, null);

                    // 发出通知媒体数据库更新，再次访问photo album时就有图片了
                    m_activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                }
            } else {
                // When the insert gives no URI, the media scanner is asked to index the file
                // directly, provided the file still exists.
                File file = new File(picPath);
                if (file.exists() == true) {
                    Uri photoUri = Uri.fromFile(file);
                    if (photoUri != null) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(photoUri);
                        m_activity.getApplicationContext().sendBroadcast(intent);
                    }
                }
            }
        }
        catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return false;
        }
        catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }

        return true;
	}

	public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, final GL10 gl) {
		// Two w*h arrays are needed: one holds the raw GL read, and the other receives the
		// reordered pixels at their possibly flipped row positions.
		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		Bitmap bitmap = null;
		boolean bIsSimulator = GameJNILib.IsSimulator();

		try {
			// Only GLException is caught, and it makes the method return null; other runtime
			// errors propagate to the caller.
			GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
			int offset1, offset2, texturePixel, blue, red, pixel;
			for (int i = 0; i < h; i++) {
				offset1 = i * w;
				// GL rows start at the bottom, so flip them unless the GPU already did
				if (false == bIsSimulator) {
					// With h = 4, row i = 0 is written at offset 3*w, the last bitmap row.
					offset2 = (h - i - 1) * w;
				} else {
					// On a simulator whose GPU name contains "OpenGL Engine", rows keep their read
					// order; other simulators flip them like devices do.
					if (AndroidSystemInfo.getGPUName().contains("OpenGL Engine")) {
						offset2 = offset1;
					} else {
						offset2 = (h - i - 1) * w;
					}
				}
				for (int j = 0; j < w; j++) {
					texturePixel = bitmapBuffer[offset1 + j];
					// swap red and blue and make the pixel opaque
					blue = (texturePixel >> 16) & 0xff;
					red = (texturePixel << 16) & 0x00ff0000;
					// For a read value 0x80102030, blue is 0x10 and red is 0x300000, so the result
					// is 0xFF302010 in ARGB and the source byte 0x80 is dropped.
					pixel = (texturePixel & 0xff00) | red | blue | 0xff000000;
					bitmapSource[offset2 + j] = pixel;
				}
			}
		} catch (GLException e) {
			return bitmap;
		}
		bitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
		return bitmap;
	}
}
