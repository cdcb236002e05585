// Stand-in for Google Play Billing (not rebuilt here): the callback type the app passes.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
