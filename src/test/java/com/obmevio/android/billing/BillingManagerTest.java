/*
 * Robolectric tests that run WGSDK.initialPurchaseFlow against the billing library's test store.
 * PaidPurchase.payNext queues a paid answer for a product; with nothing queued the store answers
 * USER_CANCELED. The purchase callback set in setUp copies its arguments into updated and
 * consumed, which stay null until called, so tests wait on them. A paid purchase is reported to
 * the local PlatformServer and then consumed; the server's recorded payments show the server code
 * and role.
 */
package com.obmevio.android.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidPurchase;
import com.android.billingclient.api.Purchase;
import com.obmevio.android.PlatformTestSupport;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;

import static com.obmevio.android.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** W13: WGSDK.initialPurchaseFlow through BillingManager to the platform. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private PlatformServer server;
    /**
     * Response code and purchase list from onPurchasesUpdated.
     */
    private final Object[] updated = new Object[2];
    /**
     * Response code, error and purchase from onConsumeFinished; consumed[0] still null means no
     * consume ran.
     */
    private final Object[] consumed = new Object[3];

    @Before
    public void setUp() throws Exception {
        server = PlatformTestSupport.start();
        WGSDK.get().setPurchaseCallback(new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                updated[0] = responseCode;
                updated[1] = purchases;
            }

            @Override
            public void onConsumeFinished(int responseCode, EventError error, PurchaseEx purchase) {
                consumed[0] = responseCode;
                consumed[1] = error;
                consumed[2] = purchase;
            }
        });
    }

    @Test
    public void storeAnswersUnpaid() {
        WGSDK.get().initialPurchaseFlow("1", "role1", "hero", "gem60");

        // With nothing queued and no login, the store answers cancelled with no purchases, and the
        // answer is already in place when the call returns.
        assertEquals(BillingClient.BillingResponse.USER_CANCELED, updated[0]);
        assertNull(updated[1]);
        assertNull(consumed[0]);
    }

    @Test
    public void paidPurchaseIsSentForTheRoleServerAndConsumed() throws Exception {
        PlatformTestSupport.logIn("corepayer01");
        int before = server.payments().size();
        PaidPurchase.payNext("gem60", "token-paid-1");

        // Server group "2" becomes server code s2001 in the recorded payment, along with the role
        // name hero.
        WGSDK.get().initialPurchaseFlow("2", "role1", "hero", "gem60");
        waitFor(() -> consumed[0] != null);

        assertEquals(BillingClient.BillingResponse.OK, consumed[0]);
        assertNull(consumed[1]);
        assertEquals("gem60", ((PurchaseEx) consumed[2]).getSku());
        Map<String, Object> payment = server.payments().get(before);
        assertEquals("s2001", payment.get("server_code"));
        assertEquals("hero", payment.get("role_name"));
    }

    /** A report the stopped platform missed is replayed from the cache; the next return to the game consumes it, recorded once. */
    @Test
    public void purchaseReportedWhilePlatformWasDownIsConsumedLater() throws Exception {
        PlatformTestSupport.logIn("corepayer02");
        int before = server.payments().size();
        PaidPurchase.payNext("gem60", "token-late-1");
        // The port is the text after the last colon of the url, e.g. 8123 from a url ending in
        // :8123, so the server can come back on the address the SDK already uses.
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        server.stop();

        // no role: the server code goes as given, so the report is the only request
        WGSDK.get().initialPurchaseFlow("s2001", "", "hero", "gem60");
        waitFor(() -> consumed[0] != null);
        // The report failed, so the consume ends with ERROR.
        assertEquals(BillingClient.BillingResponse.ERROR, consumed[0]);

        server.start(port);
        // With the server back, 30 s of looper time lets the cached report replay, and the payment
        // count grows by one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> server.payments().size() == before + 1);
        // Cleared so that the wait below sees only the consume from the next return.
        consumed[0] = null;
        // Stopping and starting the host counts as a return to the game, and that return consumes
        // the purchase now that it has been reported.
        PlatformTestSupport.host.stop().start();
        waitFor(() -> consumed[0] != null);

        assertEquals(BillingClient.BillingResponse.OK, consumed[0]);
        PlatformTestSupport.host.stop().start();
        // A further return finds no purchase left, and the payment is still recorded only once.
        assertEquals(0, ((List<?>) updated[1]).size());
        assertEquals(before + 1, server.payments().size());
    }
}
