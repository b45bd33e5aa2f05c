package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing 1.x client. Every purchase flow answers unpaid
 * (USER_CANCELED, no purchase); the store owns nothing and sells nothing. Only test code, in
 * this package among the tests, can put a paid purchase into {@link #ownedPurchases}.
 */
public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Purchases the store holds for this user; empty unless a test adds one. */
    static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<Purchase>());
    /** The purchase a test lets the next flow pay with; null means unpaid. */
    static Purchase paidPurchase;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase paid = paidPurchase;
        paidPurchase = null;
        if (paid == null || !paid.getSku().equals(params.getSku())) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        ownedPurchases.add(paid);
        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(paid));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedPurchases));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    ownedPurchases.remove(purchase);
                    consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                    return;
                }
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        detailsListener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, new ArrayList<SkuDetails>());
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
