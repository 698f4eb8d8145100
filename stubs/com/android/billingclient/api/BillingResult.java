package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): the store takes no payment. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
