/*
 * Sends a JSON string by POST on a background thread and hands the UTF-8 reply text to the
 * listener on the main thread. open and copy are also used by the GET download task and the WAV
 * writer. doInBackground returns null for every failure, so onPostExecute can tell a failure from
 * any reply, even an empty one.
 */
package com.torsanex.helper;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * POSTs a JSON body to url; the reply text goes to listener.getResult, any failure (no
 * connection, a status other than 200) to listener.onNetInterrupt.
 */
public class AsyncHttpsPostTask extends AsyncTask<Void, Void, String> {
    private final String mUrl;
    private final String mBody;
    private final INetTaskListener mListener;

    public AsyncHttpsPostTask(String url, String body, INetTaskListener listener) {
        mUrl = url;
        mBody = body;
        mListener = listener;
    }

    /** Opens url with 15 s timeouts; an HTTPS connection checks its host with TrustAnyHostnameVerifier. */
    static HttpURLConnection open(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(new TrustAnyHostnameVerifier());
        }
        // Both timeouts are 15000 ms. A server that doesn't connect or send within that time
        // causes an exception, which the callers turn into a failure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /** Copies in to out until the end of in; closes neither. */
    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // Reads up to 4096 bytes at a time. read returns -1 only at the end of the stream and may
        // fill less than the buffer, so only count bytes are written.
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = open(mUrl);
            connection.setRequestMethod("POST");
            // setDoOutput must come before getOutputStream. The body is encoded as UTF-8 to match
            // the charset named in the header.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(mBody.getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and waits for the reply. Any status but 200, other
            // 2xx codes included, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(in, reply);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // connection is null only when open threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            mListener.onNetInterrupt();
        } else {
            mListener.getResult(result);
        }
    }
}
