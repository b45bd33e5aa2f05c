package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test code only: lets the billing stand-in's next purchase flow for the product be paid.
 */
public class PaidPurchase {
    public static void payNext(String sku, String purchaseToken) throws JSONException {
        BillingClient.paidPurchase = new Purchase("{\"orderId\":\"GPA.test." + purchaseToken + "\",\"productId\":\""
                + sku + "\",\"purchaseToken\":\"" + purchaseToken + "\"}", "test-signature");
    }
}
