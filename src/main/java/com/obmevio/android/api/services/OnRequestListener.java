package com.obmevio.android.api.services;

/**
 * Receives the text of each logged request and response (see WGSDK.setOnRequestListener).
 */
public interface OnRequestListener {
    void onRequest(String request);

    void onResponse(String response);
}
