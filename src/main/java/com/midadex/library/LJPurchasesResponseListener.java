/*
 * Billing-library callback for a purchase query. It logs the result and forwards the result, the
 * purchase list and the SKU type given at construction to native code.
 */
package com.midadex.library;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public class LJPurchasesResponseListener implements PurchasesResponseListener {

    static {
        System.loadLibrary("native-activity");
    }
    /**
     * The field initialiser runs before this body, so szSkuType ends up holding this argument.
     */
    LJPurchasesResponseListener (String skuType) {
        this.szSkuType = skuType;
    }

    @Override
    public void onQueryPurchasesResponse ( BillingResult billingResult,
                                           List<Purchase> purchases) {
        Log.d("NCH", "Purchase query result " + billingResult.toString());
        // An empty SKU type means the result is only logged and native code is never told.
        if (!szSkuType.isEmpty()) {
            nativeOnQueryPurchasesResponse ( billingResult, purchases, szSkuType );
        }
    }

    public native void nativeOnQueryPurchasesResponse ( BillingResult billingResult, List<Purchase> purchases, String szSkuType );

    private String szSkuType = "";
}
