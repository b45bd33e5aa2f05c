/*
 * Wraps a Retrofit Call so that enqueue reports through CallbackDispatcher, and builds a blocking
 * execute on top of that asynchronous path.
 */
package com.obmevio.android.api.adapter;

import com.obmevio.android.event.EventError;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

class ExecutorCall<T> implements ApiCall<T> {

    private final Executor callbackExecutor;
    private final Call<T> delegate;

    ExecutorCall(Call<T> delegate, Executor callbackExecutor) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
    }


    @Override
    public T execute() throws IOException {
        final AtomicReference<T> response = new AtomicReference<>();
        final AtomicReference<EventError> error = new AtomicReference<>();
        // The latch opens once either callback fires, and whichever of response or error was set
        // then holds the outcome.
        final CountDownLatch latch = new CountDownLatch(1);
        enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                response.set(result);
                latch.countDown();
            }

            @Override
            public void onFailed(EventError t) {
                error.set(t);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            delegate.cancel();
            Thread.currentThread().interrupt();
            throw new IOException("canceled");
        }

        // A null response means failure, since the dispatcher never passes a null body to
        // onSuccess; the EventError becomes the IOException's cause.
        if (response.get() == null) {
            throw new IOException(error.get());
        }

        return response.get();
    }

    @Override
    public void enqueue(ApiCallback<T> callback) {
        delegate.enqueue(new CallbackDispatcher<>(callback, callbackExecutor));
    }

    /**
     * Each clone wraps a fresh clone of the delegate with the same executor, so it can be enqueued
     * again.
     */
    public ApiCall<T> cloneCall() {
        return new ExecutorCall<T>(delegate.clone(), callbackExecutor);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneCall();
    }
}
