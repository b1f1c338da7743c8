package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing owned purchases callback (not the real library).
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
