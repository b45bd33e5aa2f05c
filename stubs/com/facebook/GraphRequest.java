/*
 * Answers on the main thread without a network call. The object holds only the id and, if asked, a
 * token_for_business made from that id. Other requested fields, which the Graph API would return,
 * are left out.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Graph API "me" request: it answers from the local account of the access
 * token (its id, and a token_for_business derived from it), on the main thread.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                JSONObject object = null;
                if (accessToken == null) {
                    response = new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
                } else {
                    try {
                        object = new JSONObject();
                        object.put("id", accessToken.getUserId());
                        String fields = parameters.getString("fields", "");
                        for (String field : fields.split(",")) {
                            if (field.trim().equals("token_for_business")) {
                                object.put("token_for_business", "biz" + accessToken.getUserId());
                            }
                        }
                        response = new GraphResponse(object, null);
                    } catch (JSONException e) {
                        response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
                    }
                }
                callback.onCompleted(object, response);
            }
        });
    }
}
