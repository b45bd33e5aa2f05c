package com.obmevio.android.event;

/**
 * Set by a host that runs its own guest login: called instead of the SDK's guest login, with
 * the callback that takes the host's guest id.
 */
public interface GuestLoginClickListener {
    void onClick(GuestIdCallback callback);
}
