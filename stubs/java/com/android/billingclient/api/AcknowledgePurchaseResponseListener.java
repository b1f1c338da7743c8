package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing acknowledge callback (not the real library).
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
