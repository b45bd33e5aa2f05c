package com.torsanex.helper;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * GETs url into the file downloadPath. listener.getResult gets the path only when the whole body
 * was saved; any failure (no connection, a status other than 200, a write error) removes the
 * partial file and goes to listener.onNetInterrupt.
 */
public class AsyncHttpsGetTask extends AsyncTask<Void, Void, Boolean> {
    private final String mUrl;
    private final String mDownloadPath;
    private final INetTaskListener mListener;

    public AsyncHttpsGetTask(String url, String downloadPath, INetTaskListener listener) {
        mUrl = url;
        mDownloadPath = downloadPath;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        File file = new File(mDownloadPath);
        try {
            connection = AsyncHttpsPostTask.open(mUrl);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                AsyncHttpsPostTask.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            mListener.getResult(mDownloadPath);
        } else {
            mListener.onNetInterrupt();
        }
    }
}
