/*
 * Receives the billing library's acknowledgement result and only logs it; nothing else here reacts
 * to success or failure.
 */
package com.midadex.library;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class LJAcknowledgePurchaseResponseListener implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        Log.d("NCH", "Purchase query result " + result.toString() );
    }
}
