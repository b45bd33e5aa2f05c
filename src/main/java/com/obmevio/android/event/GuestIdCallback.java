package com.obmevio.android.event;

/**
 * Takes the guest id of a host-run guest login.
 */
public interface GuestIdCallback {
    void setGuestId(String guestId);
}
