package com.obmevio.android.event;

/**
 * Told when the share of the widget or WGSDK.share() is started.
 */
public interface ShareClickListener {
    void onClick();
}
