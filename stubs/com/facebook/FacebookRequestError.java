package com.facebook;

/**
 * Stand-in for a Graph API request error.
 */
public class FacebookRequestError {
    private final FacebookException exception;

    public FacebookRequestError(String message) {
        this.exception = new FacebookException(message);
    }

    public FacebookException getException() {
        return exception;
    }
}
