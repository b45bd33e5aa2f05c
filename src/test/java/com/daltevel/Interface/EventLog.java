/*
 * Records each handler callback as one string, its name and arguments joined by "|", and lets a
 * test run Robolectric's paused main looper until enough callbacks have come.
 */
package com.daltevel.Interface;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A handler for tests: keeps each callback as "name|arg|arg". */
public class EventLog implements TorsaNexEventHandler {
    /**
     * A copy-on-write list, so waitFor can read its size and return it while callbacks are still
     * being added.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * A null argument is joined as the text "null", so it stays visible in the record.
     */
    private void add(String... parts) { events.add(String.join("|", parts)); }

    /** Runs the main looper until count callbacks came (or 20 s), then a little longer. */
    public List<String> waitFor(int count) throws InterruptedException {
        // At most 400 rounds of idle plus 50 ms sleep, about 20 s, stopping early once count
        // entries exist.
        for (int i = 0; i < 400 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The extra wait and idle let callbacks after the expected ones arrive, so a test
        // comparing the whole list also sees any surplus.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    public void onRegister() { add("onRegister"); }
    public void onError(String e) { add("onError", e); }
    public void onAudioRecordSuccess(String p) { add("recordSuccess", p); }
    public void onAudioRecordFailure(String p, String e) { add("recordFailure", p, e); }
    public void onAudioPlaySuccess(String p) { add("playSuccess", p); }
    public void onAudioPlayFailure(String p, String e) { add("playFailure", p, e); }
    public void onAudioFileUploadSuccess(String p, String k) { add("uploadSuccess", p, k); }
    public void onAudioFileUploadFailure(String p, String e) { add("uploadFailure", p, e); }
    public void onAudioFileDownloadSuccess(String k, String p) { add("downloadSuccess", k, p); }
    public void onAudioFileDownloadFailure(String k, String p, String e) { add("downloadFailure", k, p, e); }
}
