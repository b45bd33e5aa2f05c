package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook login and share screens: it signs in this device's local account
 * (an id made once and kept in the "facebook_standin" preferences) or accepts a share, and
 * returns RESULT_OK to the caller at once.
 */
public class FacebookActivity extends Activity {
    static final String EXTRA_ACTION = "action";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if ("login".equals(getIntent().getStringExtra(EXTRA_ACTION))) {
            SharedPreferences preferences = getSharedPreferences("facebook_standin", MODE_PRIVATE);
            String userId = preferences.getString(EXTRA_USER_ID, null);
            if (userId == null) {
                userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
                preferences.edit().putString(EXTRA_USER_ID, userId).apply();
            }
            result.putExtra(EXTRA_USER_ID, userId);
            result.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
        } else {
            result.putExtra("postId", UUID.randomUUID().toString());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
