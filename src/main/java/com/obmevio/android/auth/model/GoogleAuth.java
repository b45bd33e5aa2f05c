package com.obmevio.android.auth.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;

/**
 * This class provides interfaces for Google APIs to function as a OAuth client.
 */
public class GoogleAuth {

    /**
     * The callback interface provides a way for the implementer to communicate
     * with the GoogleAuth instance.
     */
    public interface SignInCallback {
        void onSignInSucceeded(String id, String email);
        void onSignInFailed();
    }

    private GoogleApiClient client;
    public GoogleAuth(Context context) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);

        // Auto-manage the client when created from the login activity.
        if (context instanceof WGLoginActivity) {
            // Auto-manage requires the login activity to be a FragmentActivity that also
            // implements OnConnectionFailedListener; both casts fail otherwise. From any other
            // context the client is not connected automatically.
            builder.enableAutoManage((FragmentActivity) context,
                    (GoogleApiClient.OnConnectionFailedListener) context);
        }

        client = builder.build();

    }

    public GoogleApiClient getClient() {
        return client;
    }

    public void signOut() {
        if (client != null) {
            // The connection is asynchronous. Registering callbacks afterwards still works,
            // because a client that is already connected calls onConnected right away.
            client.connect();

            client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    client.unregisterConnectionCallbacks(this);
                    // Rechecked because the client can be suspended before this callback runs.
                    if (client.isConnected()) {
                        Auth.GoogleSignInApi.signOut(client).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                // Only a successful sign-out is logged; a failure is silent.
                                if (status.isSuccess()) {
                                    Log.d(WGSDK.TAG, "Google Account Logged out");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.d(WGSDK.TAG, "Google API Client Connection Suspended");
                }
            });
        }

    }

    /**
     * data must be the result intent of the activity started with getSignInIntent.
     */
    public void handleSignInResult(Intent data, SignInCallback callback) {
        // Get the sign-in result from the intent
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // If the sign-in is successful, pass the account ID and email to the callback
        if (result.isSuccess()) {
            // Reports the account ID and email only; other profile details are not passed on.
            callback.onSignInSucceeded(
                    result.getSignInAccount().getId(),
                    result.getSignInAccount().getEmail());
        } else {
            // If the sign-in fails, then report an error
            Log.d(WGSDK.TAG, result.getStatus().toString());
            // Callers get no reason for the failure, only the log entry above.
            callback.onSignInFailed();
        }
    }

    public Intent getSignInIntent() {
        // Depends on the client having GOOGLE_SIGN_IN_API added in the constructor.
        return Auth.GoogleSignInApi.getSignInIntent(client);
    }

}
