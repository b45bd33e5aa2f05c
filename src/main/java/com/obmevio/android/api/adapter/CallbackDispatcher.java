/*
 * Turns the outcome of a Retrofit call into onSuccess or onFailed on an ApiCallback. The callback
 * runs on the given executor or, if that is null, on the thread delivering the result. HTTP
 * errors, empty bodies and ApiResponse bodies without a success status become failures, and
 * WGSDK's cache is told to drop or reload for the request's tag. Error code 1006 refreshes the
 * access token and resends a clone of the call once.
 */
package com.obmevio.android.api.adapter;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.SignatureInterceptor;
import com.obmevio.android.event.EventError;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CallbackDispatcher<T> implements Callback<T> {

    private ApiCallback<T> callback;
    private Executor executor;
    /**
     * The clone is enqueued with this same instance, so a second 1006 finds this true and is
     * reported as a failure.
     */
    private boolean retried;

    CallbackDispatcher(ApiCallback<T> callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    private void dispatchFailure(final EventError error) {
        if (executor == null) {
            callback.onFailed(error);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(error);
                }
            });
        }
    }

    private void dispatchSuccess(final T response) {
        if (executor == null) {
            callback.onSuccess(response);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dispatchFailure(new EventError(t));
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            try {
                // The error body text is the message; if reading it throws, that exception is
                // reported instead.
                dispatchFailure(new EventError(response.errorBody().string()));
            } catch (Exception e) {
                dispatchFailure(new EventError(e));
            }
        } else {
            T body = response.body();
            if (body == null) {
                dispatchFailure(new EventError("body is empty"));
            } else {
                // Bodies of other types go straight to onSuccess without a status check.
                if (body instanceof ApiResponse) {
                    ApiResponse apiResponse = (ApiResponse) body;
                    Object tag = response.raw().request().tag();
                    if (!apiResponse.isSuccess()) {
                        int code = apiResponse.getErrorCode();
                        // Example: if the resend also answers 1006, retried is true, so the else
                        // branch calls loadCache and the failure is reported.
                        if (code == 1006 && !retried) {
                            // refresh the access token and send the call again, once
                            try {
                                SignatureInterceptor.refreshAccessToken();
                                retried = true;
                                call.clone().enqueue(this);
                                // If the refresh or the enqueue throws, the empty catch falls
                                // through to the failure report below.
                                return;
                            } catch (Exception e) {
                            }
                        } else {
                            // Codes 1357 and 1363 drop the cache for this tag, and any other
                            // failing code reloads it. A NullPointerException from either call is
                            // swallowed so the callback still runs.
                            if (code == 1357 || code == 1363) {
                                try {
                                    WGSDK.get().deleteCache(tag);
                                } catch (NullPointerException e) {
                                }
                            } else {
                                try {
                                    WGSDK.get().loadCache();
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                        dispatchFailure(new EventError(apiResponse));
                        return;
                    } else {
                        try {
                            WGSDK.get().deleteCache(tag);
                        } catch (NullPointerException e) {
                        }
                    }
                }
                dispatchSuccess(body);
            }
        }
    }
}
