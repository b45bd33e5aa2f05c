/*
 * An IntentService reverse-geocodes one Location on its worker thread into the first matching
 * address. It sends that address back through the caller's ResultReceiver. The intent carries the
 * receiver under RECEIVER and the location under LOCATION_DATA_EXTRA. Each outcome is sent once
 * through deliver, with its text under RESULT_DATA_KEY.
 */
package com.obmevio.android.auth.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the location handed in into an address (Geocoder) and sends it back to the receiver:
 * result RESULT_OK with the address under RESULT_DATA_KEY, or 1 with the reason.
 */
public class FetchAddressIntentService extends IntentService {
    public static final String RECEIVER = "com.obmevio.android.RECEIVER";
    public static final String LOCATION_DATA_EXTRA = "com.obmevio.android.LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = "com.obmevio.android.RESULT_DATA_KEY";

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        // With no receiver there is nowhere to report, so the intent is dropped without a reply.
        if (receiver == null) {
            return;
        }
        if (location == null) {
            deliver(receiver, 1, "no location");
            return;
        }
        List<Address> addresses;
        try {
            // maxResults 1 asks for only the best match. Geocoder throws IOException when the
            // network or service is unavailable and IllegalArgumentException for an out-of-range
            // latitude or longitude.
            addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            deliver(receiver, 1, e.getMessage());
            return;
        }
        if (addresses == null || addresses.isEmpty()) {
            deliver(receiver, 1, "no address found");
            return;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex is the last index, hence <=; it is -1 when there are no lines,
        // which yields an empty string.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        // For example, lines "1 Main St" and "Springfield" become "1 Main St, Springfield".
        deliver(receiver, Activity.RESULT_OK, TextUtils.join(", ", lines));
    }

    private void deliver(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        receiver.send(resultCode, bundle);
    }
}
