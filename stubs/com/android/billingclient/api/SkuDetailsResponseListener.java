package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 1.x listener of product-details results.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, java.util.List<SkuDetails> skuDetailsList);
}
