// Stand-in for Amazon In-App Purchasing (not rebuilt here): there is no store, so requests are
// not answered, no purchase is ever made and fulfilment notices go nowhere.
package com.amazon.device.iap;

import com.amazon.device.iap.model.FulfillmentResult;

public final class PurchasingService {
    private PurchasingService() {
    }

    public static void getPurchaseUpdates(boolean reset) {
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }
}
