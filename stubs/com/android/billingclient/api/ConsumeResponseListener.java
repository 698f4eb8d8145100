package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): the store takes no payment. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
