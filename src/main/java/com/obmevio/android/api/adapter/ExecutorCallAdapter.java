/*
 * Retrofit call adapter that wraps every Call in an ExecutorCall sharing one callback executor. It
 * reports the fixed response type it was built with, so Retrofit can choose the body converter.
 */
package com.obmevio.android.api.adapter;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;

final class ExecutorCallAdapter<R> implements CallAdapter {

    private final Executor callbackExecutor;
    private final Type type;

    ExecutorCallAdapter(Type type, Executor callbackExecutor) {
        this.type = type;
        this.callbackExecutor = callbackExecutor;
    }


    public ApiCall<R> createCall(Call<R> call) {
        return new ExecutorCall<R>(call, callbackExecutor);
    }

    @Override
    public Object adapt(Call call) {
        return createCall(call);
    }

    @Override
    public Type responseType() {
        return type;
    }
}
