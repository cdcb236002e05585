// Stand-in for Amazon In-App Purchasing (not rebuilt here).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
