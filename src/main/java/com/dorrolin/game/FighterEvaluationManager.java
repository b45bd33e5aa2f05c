/*
 * Sends item-evaluation HTTP requests with AsyncHttpClient and hands successful replies to native
 * code. Each public method builds a fresh client with the shared timeout and the caller's
 * Authorization header, builds the URL or body from its arguments, and returns at once. The reply
 * arrives later in a TextHttpResponseHandler. Each method forwards one expected status: the raw
 * body goes to a GameJNILib method posted through GameApp.getApp().runOnGLThread. Other statuses
 * and failures produce no native call, and the methods share no state besides outTime.
 */
package com.dorrolin.game;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FighterEvaluationManager {
    /**
     * Per-request timeout in milliseconds, the unit AsyncHttpClient.setTimeout takes, so 10000
     * means 10 seconds.
     */
    static final int outTime = 10000;

    /**
     * Pages through the evaluations of one item. Example: itemId 5, limit 20, offset 40, iSort 1
     * gives host_url + "/5?limit=20&offset=40&sort=1".
     */
    public static void ReqFighterEvaluations(String host_url, String auth, final int itemId, final int limit, final int offset, final int iSort){
        // Only exceptions raised while building and sending the request reach this catch; the
        // handler methods run later, outside this try.
        try {
            // 创建请求
            AsyncHttpClient reqClient = new AsyncHttpClient();
            reqClient.setTimeout(outTime);
            // The auth string is sent verbatim as the header value; no scheme prefix is added
            // here.
            reqClient.addHeader("Authorization", auth);

            // 拼接url
            String strUrl = host_url + "/"+ itemId + "?limit=" + limit + "&offset=" + offset + "&sort=" + iSort;

            // 请求
            reqClient.get(GameApp.getApp(), strUrl, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    // onSuccess fires for any 2xx status, but only 200 is matched, so a 201 or 204
                    // falls out of the switch with no native call.
                    switch(statusCode){
                        case HttpURLConnection.HTTP_OK:
                            // 请求成功后在gl线程回调
                            GameApp.getApp().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The body reaches native code unparsed; responseString is
                                    // declared final so the anonymous Runnable can capture it.
                                    GameJNILib.OnGetEvaluations(responseString);
                                }
                            });
                            break;
                    }
                }

                // Timeouts, network errors and non-2xx replies end here, and nothing is passed on
                // for them.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts a new evaluation as a form to host_url itself, with no path added. Example: itemId 5,
     * content "nice", pictures "" send itemId=5, content=nice and pictures as an empty field. Only
     * 201 Created is forwarded, to OnCommitEvaluation.
     */
    public static void CommitFighterEvaluation(String host_url, String auth, final int itemId, String strContent, String strPic){
        try {
            // 创建请求
            AsyncHttpClient reqClient = new AsyncHttpClient();
            reqClient.setTimeout(outTime);
            // Declares the form body as URL-encoded UTF-8 text to match how RequestParams encodes
            // the fields.
            reqClient.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            reqClient.addHeader("Authorization", auth);

            // 参数
            RequestParams params = new RequestParams();
            // The id travels as a decimal string, so 5 becomes "5".
            params.put("itemId", Integer.toString(itemId));
            params.put("content", strContent);
            params.put("pictures", strPic);
            reqClient.post(GameApp.getApp(), host_url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    switch(statusCode)
                    {
                        // A 201 alone counts as success here; a plain 200 reply is dropped.
                        case HttpURLConnection.HTTP_CREATED:
                            // 请求成功后在gl线程回调
                            GameApp.getApp().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GameJNILib.OnCommitEvaluation(responseString);
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: itemId 5 and commentId "c9" give host + "/5/c9". Only a 204 reply is forwarded.
     */
    public static void DeleteFighterEvaluation(String host, String auth, final int itemId, final String commentId){
        try {
            // 创建请求
            AsyncHttpClient reqClient = new AsyncHttpClient();
            reqClient.setTimeout(outTime);
            reqClient.addHeader("Authorization", auth);

            // 拼接url
            String strUrl = host + "/" + itemId + "/" + commentId;

            // 请求
            reqClient.delete(GameApp.getApp(), strUrl, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    switch(statusCode)
                    {
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            // 请求成功后在gl线程回调
                            GameApp.getApp().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Under HTTP rules a 204 reply carries no content, so native
                                    // code should not rely on any text in this string.
                                    GameJNILib.OnDeleteEvaluation(responseString);
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Likes one evaluation with a JSON POST. Example: itemId 5 and commentId "c9" post
     * {"commentId": "c9"} to host + "/5/c9/like"; only a 201 reply reaches OnUpvote.
     */
    public static void UpvoteFighterEvaluation(String host, String auth, final int itemId, final String commentId){
        try{
            // 创建请求
            AsyncHttpClient reqClient = new AsyncHttpClient();
            reqClient.setTimeout(outTime);
            reqClient.addHeader("Content-Type", "application/json");
            reqClient.addHeader("Authorization", auth);

            // 拼接url
            String strUrl = host + "/" + itemId + "/" + commentId + "/like";

            // json内容
            StringEntity stringEntity = new StringEntity("{\"commentId\": " + JSONObject.quote(commentId) + "}","utf-8");

            // 请求
            reqClient.post(GameApp.getApp(), strUrl, stringEntity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    switch(statusCode)
                    {
                        case HttpURLConnection.HTTP_CREATED:
                            // 请求成功后在gl线程回调
                            GameApp.getApp().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GameJNILib.OnUpvote(responseString);
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
        }
        catch(UnsupportedEncodingException  de){
            de.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the evaluations tied to one role: itemId 5 and roleId "r1" request host +
     * "/5/role/r1". A 200 body goes to the same OnGetEvaluations as ReqFighterEvaluations, so
     * native code receives both kinds of list through one entry point.
     */
    public static void ReqFighterEvaluationByRole(String host, String auth, final int itemId, String roleId){
        try {
            // 创建请求
            AsyncHttpClient reqClient = new AsyncHttpClient();
            reqClient.setTimeout(outTime);
            reqClient.addHeader("Authorization", auth);

            // 拼接url
            String strUrl = host + "/" + itemId + "/role/" + roleId;

            // 请求
            reqClient.get(GameApp.getApp(), strUrl, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    switch(statusCode)
                    {
                        case HttpURLConnection.HTTP_OK:
                            // 请求成功后在gl线程回调
                            GameApp.getApp().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    GameJNILib.OnGetEvaluations(responseString);
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
