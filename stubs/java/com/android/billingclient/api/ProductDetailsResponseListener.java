package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing product query callback (not the real library).
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
