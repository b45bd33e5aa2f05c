/*
 * initiatePurchaseFlow records the server group, role id and role name under the product id, then
 * launches the store flow. When the store reports back, onPurchasesUpdated removes each matching
 * entry and passes it to handlePurchase. That resolves the server code, reports the purchase with
 * payGoogle and consumes it only after the platform accepts. Every path ends in consumeFinished.
 * On error, it puts the entry back so that a later update can handle the purchase again. There is
 * one entry per product id, so a second initiatePurchaseFlow for the same id replaces the first.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.event.EventError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buys products through the store's billing client. A purchase the store reports is sent to the
 * platform (payment/google, cached until the platform answers) for the server and role it was
 * bought for, then consumed; the result reaches the PurchaseCallback. A purchase whose report
 * failed stays unconsumed and is reported again by the next queryPurchases.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface PurchaseCallback {
        void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases);

        void onConsumeFinished(int responseCode, EventError error, PurchaseEx purchase);
    }

    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Holds -1 until setup finishes and again after a disconnect, otherwise the BillingResponse
     * code from setup; it may still be -1 right after construction.
     */
    private int billingClientResponseCode = -1;
    private PurchaseCallback purchaseCallback;
    // server group, role id and role name of each product being bought, by product id
    private final Map<String, String[]> pendingOrders = new HashMap<>();

    public BillingManager(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // startConnection is asynchronous, so the constructor returns before setup finishes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingClientResponseCode = -1;
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        this.purchaseCallback = callback;
    }

    public void initiatePurchaseFlow(String serverCode, String roleId, String roleName, String skuId, String billingType) {
        // Stored before launching, so the entry exists when the store calls back; the order is
        // server group, role id, role name, and PurchaseEx is built in that order.
        pendingOrders.put(skuId, new String[]{serverCode, roleId, roleName});
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build());
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build(), listener);
    }

    /**
     * Purchases the store still holds unconsumed are handled again.
     */
    public void queryPurchases() {
        // Only in-app items are queried, and the result is used at once as if the store had just
        // reported it.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // The callback sees every update, including errors and cancellations, before any platform
        // reporting starts.
        if (purchaseCallback != null) {
            purchaseCallback.onPurchasesUpdated(responseCode, purchases);
        }
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // remove means each stored entry is used at most once; matching is by product id
                // only.
                String[] order = pendingOrders.remove(purchase.getSku());
                // A purchase with no known server and role (from an earlier run) stays unconsumed.
                if (order != null) {
                    handlePurchase(new PurchaseEx(purchase, order[0], order[1], order[2]));
                }
            }
        }
    }

    private void handlePurchase(final PurchaseEx purchase) {
        // Converts the stored server group and role id into the server code that payGoogle needs;
        // a failure here ends the flow through consumeFinished with ERROR.
        WGSDK.get().toServerCode(purchase.serverGroup, purchase.roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String serverCode) {
                // The store's original JSON and its signature go to the platform along with the
                // server code and role name.
                ApiClient.getInstance().getPaymentApi().payGoogle("", serverCode, purchase.roleName, "",
                        purchase.getPurchase().getOriginalJson(), purchase.getPurchase().getSignature())
                        .enqueue(new ApiCallback<ApiResponse>() {
                            @Override
                            public void onSuccess(ApiResponse result) {
                                // Consuming only after the platform accepts keeps the purchase in
                                // the store when reporting fails; the consume code, OK or not,
                                // reaches the callback with a null error.
                                billingClient.consumeAsync(purchase.getPurchase().getPurchaseToken(), new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                                        consumeFinished(responseCode, null, purchase);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(EventError error) {
                                // 1357: the platform already has it (its cached report was replayed)
                                if (error.getErrorCode() == 1357) {
                                    // Reuses the consume path; the result body is never read, so
                                    // null is enough.
                                    onSuccess(null);
                                } else {
                                    consumeFinished(BillingClient.BillingResponse.ERROR, error, purchase);
                                }
                            }
                        });
            }

            @Override
            public void onFailed(EventError error) {
                consumeFinished(BillingClient.BillingResponse.ERROR, error, purchase);
            }
        });
    }

    private void consumeFinished(int responseCode, EventError error, PurchaseEx purchase) {
        // a purchase whose report failed is reported again by the next queryPurchases
        if (error != null) {
            // Restores the entry under its product id, so the next onPurchasesUpdated for this
            // purchase finds its server and role again.
            pendingOrders.put(purchase.getSku(), new String[]{purchase.serverGroup, purchase.roleId, purchase.roleName});
        }
        if (purchaseCallback != null) {
            // Reached on every path: the consume answered, the platform refused, or the server
            // code lookup failed.
            purchaseCallback.onConsumeFinished(responseCode, error, purchase);
        }
    }
}
