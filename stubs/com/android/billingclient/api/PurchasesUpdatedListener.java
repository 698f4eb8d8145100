package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (not served here): the store takes no payment. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
