package com.android.billingclient.api;

/** Stand-in for Google Play Billing (not served here): the store takes no payment. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
