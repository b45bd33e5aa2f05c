package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 1.x listener of purchase results.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, java.util.List<Purchase> purchases);
}
