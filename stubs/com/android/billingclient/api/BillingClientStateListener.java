package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 1.x listener of connection state.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
