/*
 * Uploads a local audio file to Qiniu cloud storage and downloads a stored file by key, reporting
 * each outcome to TorsaNexCore's handler. An upload runs in two chained asynchronous steps: a POST
 * to the voice API gets a key and upload token, and the listener then starts the Qiniu upload from
 * the response. A download runs a single GET task whose listener reports success or interruption.
 * Both requests run on AsyncTask's thread pool, so several can be in flight at once.
 */
package com.torsanex.operation;

import android.os.AsyncTask;
import android.util.Log;

import com.torsanex.helper.AsyncHttpsGetTask;
import com.torsanex.helper.AsyncHttpsPostTask;
import com.torsanex.helper.INetTaskListener;
import com.torsanex.helper.SystemInfoHelper;
import com.daltevel.Interface.TorsaNexCore;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

//文件云存储
public class FileCloudStorage {

    private static final String TAG = "FileCloudStorage";
    private static FileCloudStorage mInstance;

    public static void RemoveInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Creates the shared instance on first use. After RemoveInstance, the next call creates a
     * fresh one.
     */
    public static FileCloudStorage GetFileCloudStorage() {
        if (mInstance == null) {
            mInstance = new FileCloudStorage();
        }
        return mInstance;
    }


    /**
     * Two steps: POST the app, file, user and device details to get a storage key and upload
     * token, then upload filePath to Qiniu storage with them. Every outcome goes to
     * TorsaNexCore's handler; nothing is returned.
     */
    public void  uploadFile(final String filePath,final  String appid,final  String filekey,final  String userid){
        // Runs when the token request ends. An interruption reports failure, and a response body
        // starts the second step.
        INetTaskListener listener = new INetTaskListener() {
            @Override
            public void onNetInterrupt() {
                TorsaNexCore.GetInstance().mHandler.onAudioFileUploadFailure(filePath, "uploadFile::onNetInterrupt::Exception:");
            }

            @Override
            public String getResult(String result) {
                String AUDIO_QINIU_KEY = "";
                String AUDIO_QINIU_TOKEN = "";
                try {
                    JSONObject resultJSONObject = new JSONObject(result);
                    // getString throws JSONException if the key is missing or the body is not
                    // JSON, so a reply lacking either field is reported as a failure.
                    AUDIO_QINIU_KEY = resultJSONObject.getString("key");
                    AUDIO_QINIU_TOKEN = resultJSONObject.getString("upload_token");
                } catch (JSONException e) {
                    TorsaNexCore.GetInstance().mHandler.onAudioFileUploadFailure(filePath, "uploadFile::getResult::Exception:" + e.toString());
                    return null;
                }
                // Final copies let the anonymous completion handler below capture the parsed key
                // and token.
                final String theKey = AUDIO_QINIU_KEY;
                final String token = AUDIO_QINIU_TOKEN;
                // The setting qiniu.upload.host ("host:port", plain HTTP) sends the upload to that host.
                String upHost = System.getProperty("qiniu.upload.host");
                // Without the property, Qiniu's default configuration is used. With it, HTTPS is
                // off and a fixed zone holds just that one host.
                final UploadManager uploadManager = upHost == null ? new UploadManager()
                        : new UploadManager(new Configuration.Builder().useHttps(false).zone(new FixedZone(new String[]{upHost})).build());
                // The trailing null passes no upload options, and the callback runs when Qiniu
                // finishes.
                uploadManager.put(filePath, theKey, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        try {
                            if (info != null) {
                                // Success needs HTTP 200, and the key reported is the one from the
                                // token response, not the callback's own key argument.
                                if (info.statusCode == HttpURLConnection.HTTP_OK) {
                                    TorsaNexCore.GetInstance().mHandler.onAudioFileUploadSuccess(filePath, theKey);
                                    Log.i(TAG, "uploadFile");
                                } else {
                                    TorsaNexCore.GetInstance().mHandler.onAudioFileUploadFailure(filePath, info.toString());
                                    Log.i(TAG, "uploadFile" + info.error);
                                }
                            } else {
                                // A null ResponseInfo is reported as a failure with an empty
                                // message.
                                TorsaNexCore.GetInstance().mHandler.onAudioFileUploadFailure(filePath, "");
                            }
                        } catch (Exception e1) {
                        }
                    }
                }, null);
                return null;
            }
        };



        try {
                // Builds the token request body: the app, file and user ids, the platform
                // "android", and a nested device object.
                JSONObject info = new JSONObject();
                JSONObject device = new JSONObject();

                device.put("deviceOS", SystemInfoHelper.getSystemVersion());
                String deviceInfo = "";
                // Caps the device name at 20 characters. For example, a 25-character name keeps
                // its first 20, and a 12-character name is sent whole.
                if (SystemInfoHelper.getDeviceTypeAndName().length() >= 20) {
                    deviceInfo = SystemInfoHelper.getDeviceTypeAndName().substring(0, 20);
                } else {
                    deviceInfo = SystemInfoHelper.getDeviceTypeAndName();
                }

                device.put("deviceInfo", deviceInfo);
                device.put("idfa", SystemInfoHelper.makeDeviceIdfa());

                info.put("appid", appid);
                info.put("filekey", filekey);
                info.put("userid", userid);
                info.put("plat", "android");
                info.put("device", device);

            // The API base URL comes from the voice.api.url property, falling back to the built-in
            // default, and get_upload_token is appended.
            new AsyncHttpsPostTask(System.getProperty("voice.api.url", "https://api.vendor.example") + "/voice/get_upload_token", info.toString(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            TorsaNexCore.GetInstance().mHandler.onAudioFileUploadFailure(filePath, "uploadFile::JSONObject::Exception:" + e.toString());
        }
    }
    public void downloadFile(final String downloadPath, final String key){
        // Builds the URL as base plus "/" plus key. For example, key "abc" with no property set
        // gives the default files host followed by "/abc".
        String url=System.getProperty("voice.files.url", "https://files.vendor.example") + "/"+key;
        AsyncHttpsGetTask asyncHttpsGetTask = new AsyncHttpsGetTask(url, downloadPath, new INetTaskListener() {
            @Override
            public void onNetInterrupt() {
                TorsaNexCore.GetInstance().mHandler.onAudioFileDownloadFailure(key,downloadPath, "onNetInterrupt");
                Log.i(TAG, "downloadFile onNetInterrupt");
            }

            @Override
            public String getResult(String result) {
                // Any result counts as success, whatever its content, and only onNetInterrupt
                // reports a failure.
                TorsaNexCore.GetInstance().mHandler.onAudioFileDownloadSuccess(key,downloadPath);
                Log.i(TAG, "downloadFile getResult ="+result);
                return null;
            }
        });
        asyncHttpsGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
