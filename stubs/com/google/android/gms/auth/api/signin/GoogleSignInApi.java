package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Google sign-in API: the sign-in intent opens the stand-in SignInHubActivity,
 * whose answer is read back into a GoogleSignInResult.
 */
public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("googleSignInAccountId") == null) {
            return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("googleSignInAccountId"),
                data.getStringExtra("googleSignInAccountEmail"));
        return new GoogleSignInResult(account, new Status(0, null));
    }

    /**
     * Nothing is signed out here and success is reported, so the next sign-in returns the same
     * local account.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, null));
    }
}
