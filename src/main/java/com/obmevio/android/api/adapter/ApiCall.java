package com.obmevio.android.api.adapter;

import java.io.IOException;

/**
 * A platform API call: enqueue() delivers the result to an ApiCallback, execute() blocks for it.
 */
public interface ApiCall<T> {
    T execute() throws IOException;

    void enqueue(ApiCallback<T> callback);
}
