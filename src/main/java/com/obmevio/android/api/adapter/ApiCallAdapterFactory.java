/*
 * Retrofit calls get for each API method's return type. Only ApiCall<T> gets an adapter, with T as
 * the body type, and its callbacks are posted to the main looper.
 */
package com.obmevio.android.api.adapter;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets API interfaces return ApiCall: each call is wrapped by ExecutorCallAdapter, and its
 * callbacks run on the main thread.
 */
public class ApiCallAdapterFactory extends CallAdapter.Factory {

    private final Executor mainThreadExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next registered factory.
        if (getRawType(returnType) != ApiCall.class) {
            return null;
        }
        // A raw ApiCall return type, with no type argument, fails this cast with
        // ClassCastException.
        return new ExecutorCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) returnType), mainThreadExecutor);
    }
}
