/*
 * Runs an HTTP GET on a new thread, parses the body as a JSON object, and returns it on the game
 * thread by queueing OnRequestResult through GameApp.mView.gameThreadQueueEvent. OnRequestResult
 * acts only on the "maintain" key and forwards a status code, plus a value selected by the
 * packageType property, to native code. A failure at any step is printed and produces no callback.
 */
package com.dorrolin.game;

import android.util.Log;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class icefireHttpRequest {

    public static void AsynGetHttpRequest(final String key, final String url) {
        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        URL requestUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                        // Only the connect step has a 5-second timeout; no read timeout is set, so
                        // a stalled server can block this thread.
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");
                        InputStream instream = conn.getInputStream();
                        byte[] data = new byte[1024];
                        int len = 0;
                        while ((len = instream.read(data)) != -1) {
                            outStream.write(data, 0, len);
                        }
                        instream.close();
                        // The body is decoded with the platform default charset; a body that is
                        // not a JSON object throws JSONException, which the outer handler catches,
                        // so no result is delivered.
                        String msg = new String(outStream.toByteArray());
                        final JSONObject json = new JSONObject(msg);

                        // Parsing happens off the game thread, and only the callback runs on it.
                        GameApp.mView.gameThreadQueueEvent(new Runnable() {
                            @Override
                            public void run() {
                                OnRequestResult(key, json);
                            }
                        });
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tThread.start();
    }

    public static  JSONObject AsynPostHttpRequest(final String key, final String url, String  postData)
    {
        return new JSONObject();

    }



    public static void OnRequestResult(String key, JSONObject json) {
        if (key.equals("maintain")) {
            try {
                Properties property = UpdateEngineActivity.getmProperties();
                // Without loaded properties, nothing is forwarded to native code.
                if (property == null) {
                    Log.e("bxzw", "");
                } else {
                    String packageType = property.getProperty("packageType");
                    if (packageType != null) {
                        // If packageType is "x", the native call gets json's "code" integer and
                        // json's "x" string; a missing key throws JSONException, which is caught
                        // and printed.
                        GameJNILib.OnHttpRequest("maintain", json.getInt("code"), json.getString(packageType));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
