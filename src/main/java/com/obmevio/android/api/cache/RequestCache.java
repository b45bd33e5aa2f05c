/*
 * Keeps requests on disk for later replay, each as a JSON CachedRequest in a .wglog file named by
 * its CacheEntry key in the app cache's Request folder, mirrored by a sorted set of entries. The
 * constructor rebuilds that set from the files, with attempt counts back at zero. run replays the
 * smallest-keyed entry. removeEntry and scheduleRetry queue the next run 30 seconds later on the
 * Handler's thread, so entries go out one at a time. Success or codes 1357 and 1363 drop the
 * entry, and 1006 refreshes the token and resends.
 */
package com.obmevio.android.api.cache;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.api.services.SignatureInterceptor;
import com.obmevio.android.utility.FileUtils;
import com.obmevio.android.utility.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestCache implements Runnable {

    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    private static Gson gson = new Gson();

    private SortedSet<CacheEntry> entries = new TreeSet<>();
    /**
     * A Handler built without a Looper binds to the thread that constructs this cache, which must
     * have one; run executes on that thread.
     */
    private Handler handler = new Handler();
    private File cacheDir;

    public RequestCache(Context context) {

        cacheDir = new File(context.getCacheDir(), "Request");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // Only .wglog files count, and stripping the extension gives back the key.
        for (File file : cacheDir.listFiles()) {
            if (file.getName().endsWith(".wglog")) {
                entries.add(new CacheEntry(FileUtils.stripExtension(file.getName())));
            }
        }
    }

    private File fileFor(String key) {
        return new File(cacheDir, key + ".wglog");
    }

    public void scheduleRetry() {
        // Removing first keeps at most one pending run and pushes it back to a full 30 seconds.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 30000L);
    }

    /**
     * A null tag or one that is not a CacheEntry deletes nothing but still schedules the next run.
     */
    public synchronized void removeEntry(Object tag) {
        if (tag != null) {
            if (tag instanceof CacheEntry) {
                File file = fileFor(((CacheEntry) tag).getKey());
                if (file.exists()) {
                    Log.d("WgCache", "delete file=" + file.getName());
                    file.delete();
                }
                entries.remove(tag);
            }
        }
        scheduleRetry();
    }

    public synchronized void store(Request request) {
        CachedRequest cache = new CachedRequest.Builder()
                .setUrl(request.url().toString())
                .setBody(StringUtils.bodyToString(request))
                .build();
        try {
            // The request's tag must be a CacheEntry; a null tag or one of another type throws
            // NullPointerException or ClassCastException, which the IOException catch does not
            // handle.
            CacheEntry entry = (CacheEntry) request.tag();
            File file = fileFor(entry.getKey());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(gson.toJson(cache).getBytes());
            } finally {
                out.close();
            }
            Log.d("WgCache", "store file=" + file.getName());
            // If the key is already present, the existing entry and its count stay, because the
            // set treats equal keys as duplicates; the file is overwritten either way.
            entries.add(entry);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void clear() {
        // A pending run is not cancelled; it finds the set empty and does nothing.
        entries.clear();
        for (File file : cacheDir.listFiles()) {
            if (file.getName().endsWith(".wglog")) {
                file.delete();
            }
        }
    }

    /**
     * The stored form text as a FormBody, so the SignatureInterceptor signs its fields again.
     */
    private static FormBody formBody(String body) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null body throws here, which run treats as a parse failure.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Example: "a=1&b=x%20y&=z&c" yields a=1 and b=x%20y; the pair with no name and the
            // one with no '=' are dropped, and values stay percent-encoded as stored.
            if (eq > 0) {
                builder.addEncoded(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return builder.build();
    }

    @Override
    public synchronized void run() {
        if (!entries.isEmpty()) {
            CacheEntry entry = entries.first();
            // Once canRetry has been called more than five times for this entry, the entry is
            // dropped, and removeEntry schedules the next run.
            if (!entry.canRetry()) {
                removeEntry(entry);
            } else {
                File file = fileFor(entry.getKey());
                if (!file.exists()) {
                    Log.d("WgCache", file.getName() + " is not exist.");
                    removeEntry(entry);
                } else {
                    Log.d("WgCache", "retry=" + entry.getRetryCount()
                            + ", " + entry.getKey());
                    Request request;
                    try {
                        CachedRequest cache = gson.fromJson(FileUtils.readFile(file),
                                CachedRequest.class);

                        request = new Request.Builder()
                                .url(cache.getUrl())
                                .post(formBody(cache.getBody()))
                                .tag(entry)
                                .build();
                    } catch (Exception e) {
                        // A file that can't be read or turned into a request drops the entry, and
                        // removeEntry schedules the next run.
                        Log.d("WgCache", "Parse request failed");
                        removeEntry(entry);
                        return;
                    }
                    // The reply arrives on an OkHttp thread; removeEntry takes this cache's lock
                    // just as run does.
                    ApiClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("WgCache", e.getMessage(), e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String json = response.body().string();
                            try {
                                ApiResponse apiResponse = gson.fromJson(json, ApiResponse.class);
                                // This tag is the entry set on the request above, so removeEntry
                                // deletes its file.
                                Object tag = response.request().tag();
                                if (apiResponse.isSuccess()) {
                                    removeEntry(tag);
                                } else {
                                    int code = apiResponse.getErrorCode();
                                    if (code == 1006) {
                                        // refresh the access token and send the call again
                                        try {
                                            SignatureInterceptor.refreshAccessToken();
                                            // The resend reuses this callback and counts as one
                                            // more attempt of the entry.
                                            if (entry.canRetry()) {
                                                call.clone().enqueue(this);
                                            } else {
                                                removeEntry(entry);
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        if (code == 1357 || code == 1363) {
                                            removeEntry(tag);
                                        } else {
                                            // Other codes keep the entry, whose count has already
                                            // gone up, and try again in 30 seconds.
                                            scheduleRetry();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A reply that fails to parse is only logged, and no next run is
                                // queued from here.
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }
        }
    }
}
