package com.obmevio.android.event;

import com.obmevio.android.api.response.ApiResponse;

/**
 * The error of an API call or event: a message, a cause, or a failed reply.
 */
public class EventError extends Throwable {
    private int errorCode;

    public EventError(String message) {
        super(message);
    }

    public EventError(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public EventError(ApiResponse response) {
        super(response.getMessage());
        errorCode = response.getErrorCode();
    }

    /** The failed reply's error code, 0 for other errors. */
    public int getErrorCode() {
        return errorCode;
    }
}
