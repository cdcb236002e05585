/*
 * Wraps a Play Billing BillingClient and registers itself as the listener for purchase updates and
 * SKU detail responses. Each result, including the setup result from connect, is passed unchanged
 * to a native method. Of the public collections, this class writes only purchases, through
 * synchronizedAddAll; skuDetails, inAppPurchases and subPurchases are never written here.
 */
package com.midadex.library;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class LJGoogleBillingClient implements SkuDetailsResponseListener, PurchasesUpdatedListener {
    public HashMap<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    /**
     * The list is synchronized for single calls, but iterating over it still needs a synchronized
     * block on the list itself.
     */
    public List<Purchase> purchases = Collections.synchronizedList(new ArrayList<Purchase>());
    public MutableLiveData<List<Purchase>> inAppPurchases = new MutableLiveData<>();
    public MutableLiveData<List<Purchase>> subPurchases = new MutableLiveData<>();
    public BillingClient billingClient;
    private Context context;

    static {
        System.loadLibrary("native-activity");
    }

    public LJGoogleBillingClient(Context context) {
        this.context = context;

        // Registers this object for purchase updates and enables pending purchases, before any
        // connection is started.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public  void    connect() {

        // When the client is already ready, nothing happens, so calling connect again while
        // connected has no effect.
        if ( !billingClient.isReady() ) {

            Log.d("NCH", "BillingClient starting connection...");

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    nativeOnBillingSetupFinished(billingResult);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged. Nothing reconnects here, so another call to
                    // connect is needed.
                    Log.d("NCH", "BillingClient service disconnected.");
                }
            });
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList) {

        nativeOnSkuDetailsResponse(result, detailsList);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        nativeOnPurchasesUpdated(billingResult, list);
    }

    public void    synchronizedAddAll(List<Purchase>  value) {

        // Locking on the list makes the whole addAll atomic toward any other code that
        // synchronizes on the same list.
        synchronized(purchases) {
            purchases.addAll(value);
        }

    }

    public	native	void	nativeOnBillingSetupFinished(BillingResult billingResult);
    public	native	void	nativeOnSkuDetailsResponse(BillingResult result, List<SkuDetails> list);
    public	native	void	nativeOnPurchasesUpdated(BillingResult result, List<Purchase> list);
}
