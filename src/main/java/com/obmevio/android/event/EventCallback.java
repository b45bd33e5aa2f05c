package com.obmevio.android.event;

/**
 * Result of an AppEvent: a null error means it was recorded.
 */
public interface EventCallback {
    void onEventResponse(EventError error);
}
