// Stand-in for Google Play Billing (not rebuilt here): a purchase; the stand-in store makes none.
package com.android.billingclient.api;

public class Purchase {
}
