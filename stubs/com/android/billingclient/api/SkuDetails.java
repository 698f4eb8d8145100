package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): the store takes no payment. */
public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
