package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (not served here): the store takes no payment. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
