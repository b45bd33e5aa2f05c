/*
 * Key for one stored request, ordered by its key string so that a TreeSet holds each key once,
 * plus an in-memory attempt counter.
 */
package com.obmevio.android.api.cache;

import android.support.annotation.NonNull;

public class CacheEntry implements Comparable {

    private final String key;
    private int retryCount;

    public CacheEntry(String key) {
        this.key = key;
    }

    public int compareKeys(@NonNull CacheEntry entry) {
        return key.compareTo(entry.key);
    }

    String getKey() {
        return key;
    }

    int getRetryCount() {
        return retryCount;
    }

    // counts one more attempt; at most 5 are allowed
    boolean canRetry() {
        // Counting before the check makes calls one through five return true and the sixth return
        // false.
        retryCount++;
        return retryCount <= 5;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareKeys((CacheEntry) o);
    }
}
