// Stand-in for Google Play Billing (not rebuilt here): product details; the stand-in store has none.
package com.android.billingclient.api;

public class SkuDetails {
}
