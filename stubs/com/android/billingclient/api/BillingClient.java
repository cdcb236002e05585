// Stand-in for Google Play Billing (not rebuilt here): there is no store, so the client never
// becomes ready and every connection attempt answers "billing unavailable"; nothing is paid.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return false;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(
                        BillingResponseCode.BILLING_UNAVAILABLE, "No billing service on this device."));
            }
        });
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
