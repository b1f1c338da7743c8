package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing product details (not the real library); the stand-in client
 * sells nothing and never makes one.
 */
public class ProductDetails {

    public String getProductId() {
        return "";
    }
}
