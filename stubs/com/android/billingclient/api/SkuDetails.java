package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 1.x product details (the stand-in store lists no products).
 */
public class SkuDetails {
}
