/*
 * Logs each request and its response through WGSDK and Logcat when logging is enabled, including a
 * response time taken from OkHttp's sent and received timestamps.
 */
package com.obmevio.android.api.services;

import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {

    public LoggingInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        if(WGSDK.get().isEnableLog()){
            String log = String.format("Request %s%n%s", request.url(), StringUtils.bodyToString(request));
            WGSDK.get().logRequest(log);
            Log.d(WGSDK.TAG, log);
        }

        Response response = chain.proceed(request);
        // The body is read in full on every call, even with logging off, so the whole response is
        // held in memory as a string.
        String rawJSON = response.body().string();
        if(WGSDK.get().isEnableLog()){
            // Response time is receivedResponseAtMillis minus sentRequestAtMillis, so 1250 - 1000
            // prints responseTime=250ms.
            String log = String.format(Locale.ENGLISH, "Response %s %s responseTime=%dms%n%s",
                    response.code(),
                    response.request().url(),
                    (response.receivedResponseAtMillis() - response.sentRequestAtMillis()),
                    rawJSON);
            WGSDK.get().logResponse(log);
            Log.d(WGSDK.TAG, log);
        }

        // The body was consumed above, so rebuild it from the raw JSON
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), rawJSON))
                .build();
    }
}
