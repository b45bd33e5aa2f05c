/*
 * Holds a request's URL and form body text, which RequestCache writes to disk as JSON under the
 * keys url and body and reads back with Gson.
 */
package com.obmevio.android.api.cache;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class CachedRequest implements Serializable {
    @SerializedName("url")
    private final String url;
    @SerializedName("body")
    private final String body;

    private CachedRequest(Builder builder) {
        url = builder.url;
        body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    /**
     * Fields left unset stay null; build copies both values into the immutable request.
     */
    public static final class Builder {
        private String url;
        private String body;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public CachedRequest build() {
            return new CachedRequest(this);
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }
    }
}
