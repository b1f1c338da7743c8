package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing connection callback (not the real library).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
