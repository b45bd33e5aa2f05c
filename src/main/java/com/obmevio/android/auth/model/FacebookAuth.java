/*
 * Wraps Facebook SDK login and a Graph "me" request behind one stored listener. The constructor
 * registers a callback with the shared LoginManager that forwards success, cancel and error to
 * whatever listener the field holds when the result arrives. logIn stores the listener and starts
 * the read-permission login. The host activity must route its activity results through
 * handleActivityResult so that callbackManager can deliver them. fetchProfile reuses the same
 * listener field and reports the user's id and token_for_business asynchronously.
 */
package com.obmevio.android.auth.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides interfaces for Facebook APIs to function as a OAuth client.
 */
public class FacebookAuth {

    /**
     * The CallbackManager is used to manage the callbacks used in a session for
     * the Facebook account management.
     */
    private CallbackManager callbackManager;

    /**
     * The callback listener for Facebook api
     */
    public interface FacebookAuthCallback {
        /**
         * Receives login failures and every profile-fetch failure: a missing access token, a Graph
         * response error, or a JSON field that cannot be read.
         */
        void onError(FacebookException error);
        void onCancelled();
        void onLoginSuccess(LoginResult loginResult);
        /**
         * Both strings come from the Graph response object: businessToken is its
         * token_for_business value.
         */
        void onProfileLoaded(String id, String businessToken);
    }

    /**
     * Single target for every login and profile event. logIn replaces it, and fetchProfile
     * replaces it only when given a non-null listener, so the most recent caller receives all
     * later events.
     */
    private FacebookAuthCallback listener;

    public FacebookAuth() {
        // Each instance owns its CallbackManager, and only results passed in through
        // handleActivityResult reach the callback registered below.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Forwards to the listener held at callback time, not at registration
                        // time, so a later logIn call redirects pending results.
                        listener.onLoginSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancelled();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Logs in with read permissions.
     * @param activity the login activity
     * @param listener the callbacks for the login results
     */
    public void logIn(Activity activity, FacebookAuthCallback listener) {
        this.listener = listener;

        // Only public_profile is requested; the profile fetch below reads id and
        // token_for_business from the same login.
        List<String> permissions = Collections.singletonList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Whether a user has logged into the app with Facebook
     * @return true, if the account login; otherwise, false.
     */
    public boolean isLoggedIn() {
        // Reflects only the SDK's cached token, independent of any session state stored by the
        // app.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void fetchProfile() {
        fetchProfile(null);
    }

    public void fetchProfile(FacebookAuthCallback listener) {
        // A null argument keeps the previous listener, which is what the no-argument overload
        // relies on.
        if (listener != null) this.listener = listener;

        // Fails fast through onError without issuing a request when no token is cached.
        if (!isLoggedIn()) {
            this.listener.onError(new FacebookException("Facebook Access Token not found"));
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Graph-level errors are passed on with the SDK's own exception.
                        if (response.getError() != null) {
                            FacebookAuth.this.listener.onError(response.getError().getException());
                        } else {
                            try {
                                String id = object.getString("id");
                                // getString throws JSONException if either key is absent; the
                                // catch below rewraps its message as a FacebookException.
                                String businessToken = object.getString("token_for_business");
                                FacebookAuth.this.listener.onProfileLoaded(id, businessToken);
                            } catch (JSONException e) {
                                FacebookAuth.this.listener.onError(new FacebookException(e.getMessage()));
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "token_for_business");
        request.setParameters(parameters);
        // Returns immediately, and onCompleted runs later with the response.
        request.executeAsync();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, otherwise the login callbacks
        // in the constructor never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logOut() {
        // Clears only the Facebook SDK login; UserSession state is reset separately by its own
        // logout.
        LoginManager.getInstance().logOut();
    }
}
