package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Google sign-in screen: it signs in this device's local account (an id and
 * e-mail made once and kept in the "google_standin" preferences) and returns RESULT_OK at once.
 */
public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("google_standin", MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
            preferences.edit().putString("id", id).apply();
        }
        Intent result = new Intent();
        result.putExtra("googleSignInAccountId", id);
        result.putExtra("googleSignInAccountEmail", "user" + id + "@localhost");
        setResult(RESULT_OK, result);
        finish();
    }
}
