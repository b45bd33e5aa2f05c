package com.obmevio.android.billing;

import com.android.billingclient.api.Purchase;

/**
 * A store purchase together with the game server and role it was bought for.
 */
public class PurchaseEx {
    private final Purchase purchase;
    final String serverGroup;
    final String roleId;
    final String roleName;

    PurchaseEx(Purchase purchase, String serverGroup, String roleId, String roleName) {
        this.purchase = purchase;
        this.serverGroup = serverGroup;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    Purchase getPurchase() {
        return purchase;
    }

    public String getSku() {
        return purchase.getSku();
    }
}
