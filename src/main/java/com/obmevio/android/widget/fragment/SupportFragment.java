package com.obmevio.android.widget.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obmevio.android.WGSDK;

/**
 * The home menu's screen-record item. WGSDK starts the overlay permission, runtime permission and
 * screen capture requests from the fragment shown in the overlay, this one, which hands their
 * results back to WGSDK.
 */
public class SupportFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WGSDK.get().startScreenRecording();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WGSDK.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WGSDK.get().onRequestPermissionsResult(requestCode, grantResults);
    }
}
