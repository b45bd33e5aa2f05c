/*
 * Rewrites every outgoing API request into a signed form. The gameCode path segment becomes the
 * real game code, and every form field and query parameter is renamed with a wg_ prefix. Tokens
 * and guest ids are filled from WGSDK's user context, then wg_game_code, wg_time and wg_sig are
 * appended. Parameters are gathered into a sorted map, so the signature does not depend on their
 * order. An expired access token is refreshed synchronously through the member API before the
 * request continues.
 */
package com.obmevio.android.api.services;

import android.text.TextUtils;
import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.cache.CacheEntry;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Api请求参数签名
 */
public class SignatureInterceptor implements Interceptor {


    /**
     * 由URL中去除API请求签名参数的前缀
     *
     * @param key API请求签名参数
     * @return 已去除前缀的API请求签名参数
     */
    private String stripPrefix(String key) {
        String prefix = "wg_";
        // Cuts everything up to and including the first wg_, wherever it sits: wg_guest_id becomes
        // guest_id, while guest_id is unchanged.
        int i = key.indexOf(prefix);
        if (i != -1) {
            key = key.substring(i + prefix.length());
        }
        return key;
    }

    /**
     * 重新取得AccessToken
     *
     * @throws IOException I/O异常
     */
    public static void refreshAccessToken() throws IOException {
        String refreshToken = WGSDK.get().getUserContext().getRefreshToken();
        Log.w(WGSDK.TAG, "Get new accessToken...");
        // Passes back through this interceptor, but refreshToken has no access_token query, so
        // signing it does not start another refresh.
        ApiResponse apiResponse = ApiClient.getInstance().getMemberApi().refreshToken(refreshToken).execute();
        ResponseData data = apiResponse.getData();
        WGSDK.get().getUserContext().saveTokens(data.getAccessToken(), data.getRefreshToken(), data.getAccessTokenExpired());
        Log.w(WGSDK.TAG, "Get new accessToken success!");
    }

    /**
     * 添加Api请求签名参数
     *
     * @param chain Api请求链
     * @return OkHttp响应
     * @throws IOException I/O异常
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Unix time in whole seconds, shared by the signed map and the wg_time parameter.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Index 1 is the gameCode placeholder: in /v2/gameCode/platform/login, segment 0 is v2.
        HttpUrl.Builder builder = request.url().newBuilder()
                .setPathSegment(1, WGSDK.get().getGameCode());
        Map<String, String> params = new TreeMap<>();
        params.put("game_code", WGSDK.get().getGameCode());
        params.put("time", time);

        FormRequestBody.Builder formBuilder = new FormRequestBody.Builder();
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                String name = body.name(i);
                String value = body.value(i);
                name = stripPrefix(name);
                // An empty guest_id field is filled from the stored account only for guests, and a
                // non-empty value is kept.
                if (name.equals("guest_id") && TextUtils.isEmpty(value) && WGSDK.get().getUserContext().isGuest()) {
                    value = WGSDK.get().getUserContext().getAccount();
                }
                params.put(name, value);
                formBuilder.add("wg_" + name, value);
            }
        }

        for (int i = 0; i < request.url().querySize(); i++) {
            String name = request.url().queryParameterName(i);
            String value = request.url().queryParameterValue(i);
            // The original name is removed before stripping. The parameter is re-added below under
            // its wg_ name, or dropped for game_code, time and sig, whose fresh values are
            // appended after the loop.
            builder.removeAllQueryParameters(name);
            name = stripPrefix(name);
            if (name.equals("access_token") && WGSDK.get().getUserContext().hasAccessToken()) {
                if (WGSDK.get().getUserContext().isAccessTokenExpired()) {
                    // A refresh failure fails the whole request with an IOException.
                    try {
                        refreshAccessToken();
                    } catch (Exception e) {
                        throw new IOException("access token invalid");
                    }
                }
                value = WGSDK.get().getUserContext().getAccessToken();
            } else if (name.equals("guest_id") && WGSDK.get().getUserContext().isGuest()) {
                value = WGSDK.get().getUserContext().getAccount();
            } else if (name.equals("game_code") || name.equals("time") || name.equals("sig")) {
                continue;
            }
            params.put(name, value);
            builder.addQueryParameter("wg_" + name, value);
        }
        String query = StringUtils.queryString(params);

        builder.addQueryParameter("wg_game_code", WGSDK.get().getGameCode());
        builder.addQueryParameter("wg_time", time);
        // The signature is StringUtils.md5 over the TreeMap-sorted parameter string, using names
        // without the wg_ prefix, followed by the game secret.
        builder.addQueryParameter("wg_sig", StringUtils.md5(query + WGSDK.get().getGameSecret()));

        // Only URL, body and tag are carried over: a non-POST request is rebuilt as GET and the
        // original headers are not copied, which is why the cache check reads request rather than
        // signedRequest.
        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());

        if (request.method().equals("POST")) {
            if (request.body() instanceof FormBody) {
                requestBuilder.post(formBuilder.build());
                // A replayed cached request keeps its entry, so its answer removes that entry.
                requestBuilder.tag(request.tag() instanceof CacheEntry ? request.tag() : new CacheEntry(UUID.randomUUID().toString()));
            } else {
                requestBuilder.post(request.body());
                requestBuilder.tag(request.tag());
            }
        }

        Request signedRequest = requestBuilder.build();
        if (request.header("cache") != null) {
            WGSDK.get().storeCache(signedRequest);
        }

        return chain.proceed(signedRequest);
    }
}
