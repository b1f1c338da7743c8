package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Play purchase (not the real library); the stand-in client owns nothing and never
 * makes one, so its answers are empty.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public int getPurchaseState() {
        return 0;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "";
    }

    public String getOrderId() {
        return "";
    }

    public List<String> getProducts() {
        return new ArrayList<String>();
    }
}
