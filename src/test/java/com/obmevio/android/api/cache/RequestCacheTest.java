/*
 * Robolectric tests that make payment calls fail in different ways against a local PlatformServer
 * and check the SDK's request cache by counting files in the app cache's Request directory. A
 * payment refused for a stale token is stored as one file. Advancing the main looper by 30 s lets
 * replay run, and each test waits for the file count to reach its expected value. A duplicate
 * purchase leaves no file.
 */
package com.obmevio.android.api.cache;

import android.content.Context;

import com.obmevio.android.PlatformTestSupport;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.api.services.PaymentApi;
import com.obmevio.android.event.EventError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.PlatformServer;

import static android.os.Looper.getMainLooper;
import static com.obmevio.android.PlatformTestSupport.call;
import static com.obmevio.android.PlatformTestSupport.logIn;
import static com.obmevio.android.PlatformTestSupport.start;
import static com.obmevio.android.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W18: a cached request that fails is replayed; codes 1357/1363 drop it. */
@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {
    /**
     * Only the purchase token, through the %s suffix, differs between tests; the order id and
     * product stay the same.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"gem60\",\"purchaseToken\":\"tok-%s\"}";
    private PlatformServer server;
    private PaymentApi payments;

    @Before
    public void setUp() throws Exception {
        server = start();
        payments = ApiClient.getInstance().getPaymentApi();
    }

    private static int cachedFiles() {
        Context context = RuntimeEnvironment.getApplication();
        File[] files = new File(context.getCacheDir(), "Request").listFiles();
        // listFiles returns null while the directory does not exist, and that counts as zero
        // cached requests.
        return files == null ? 0 : files.length;
    }

    @Test
    public void failedPaymentIsReplayedOnceTheSessionIsValid() throws Exception {
        logIn("corebuyer01");
        // Tokens the server does not know, so the next payment is refused and cached.
        WGSDK.get().getUserContext().saveTokens("stale-token", "stale-refresh", 3600);
        int before = server.payments().size();

        Object first = call(payments.payGoogle("", "s1001", "hero", "", String.format(PURCHASE, "a"), "sig"));
        assertTrue(first instanceof EventError);
        // Exactly one file: the refused payment.
        assertEquals(1, cachedFiles());

        logIn("corebuyer01");
        // A fresh login gives valid tokens; idleFor then runs any replay scheduled within the next
        // 30 s of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> cachedFiles() == 0);

        assertEquals(before + 1, server.payments().size());
        // The replay reached the server once and kept the server code of the original call.
        assertEquals("s1001", server.payments().get(before).get("server_code"));
    }

    @Test
    public void paymentRefusedForItsTokenIsDroppedAfterFiveAttempts() throws Exception {
        // This server refuses access tokens even after a refresh, so the payment and its replays
        // fail. The wait expects one file fewer than the count taken right after the first
        // failure.
        PlatformServer expiring = PlatformTestSupport.startExpiring();
        try {
            logIn("corebuyer03");
            Object first = call(ApiClient.getInstance().getPaymentApi().payGoogle("", "s1001", "hero", "", String.format(PURCHASE, "c"), "sig"));
            assertTrue(first instanceof EventError);
            final int cached = cachedFiles();

            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
            waitFor(() -> cachedFiles() == cached - 1);
        } finally {
            expiring.stop();
            // The normal server is started again even if the test fails, for the tests that
            // follow.
            start();
        }
    }

    @Test
    public void duplicatePaymentIsDroppedFromCache() throws Exception {
        logIn("corebuyer02");
        call(payments.payGoogle("", "s1001", "hero", "", String.format(PURCHASE, "b"), "sig"));

        Object again = call(payments.payGoogle("", "s1001", "hero", "", String.format(PURCHASE, "b"), "sig"));

        // The second call with the same token gets this error and is not kept in the cache.
        assertEquals("purchase already handled", ((EventError) again).getMessage());
        assertEquals(0, cachedFiles());
    }
}
