package com.obmevio.android.auth.model;

/**
 * Told when a guest account has been bound to a member account (see WGSDK.notify).
 */
public interface BindAccountListener {
    void onBindAccount(String oldId, String newId, String accessToken);
}
