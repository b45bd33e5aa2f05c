package com.obmevio.android.api.adapter;

import com.obmevio.android.event.EventError;

/**
 * Receives the outcome of an ApiCall: the body on success, else the error.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailed(EventError error);
}
