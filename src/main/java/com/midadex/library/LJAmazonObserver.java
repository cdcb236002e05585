/*
 * Receives Amazon in-app purchasing callbacks and hands each response to an AsyncTask so the work
 * runs off the calling thread. The tasks record entitlements in the private "Registration"
 * preferences as "1" or "0" under each SKU, and store a subscription's purchase time in
 * milliseconds under SKU + ".purchaseTime". They also confirm fulfilment for active receipts. The
 * user id saved on the activity links the steps: a user-data response stores it and requests all
 * purchase updates, and update responses for any other user are ignored. Product, purchase and
 * update outcomes reach native code on the UI thread.
 */
package com.midadex.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Date;
import java.util.Map;

public class LJAmazonObserver implements PurchasingListener {

    /**
     * Supplies the current user id, the preferences and the UI thread for the native callbacks.
     */
    private LJNativeActivity baseActivity;

    static {
        System.loadLibrary("native-activity");
    }
    
    public LJAmazonObserver(LJNativeActivity activity)
    {
        baseActivity = activity;
    }

    /**
     * Runs when user data arrives; success leads to a request for the full purchase history.
     */
    private class GetUserIdAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(UserDataResponse... userDataResponses) {
            // Only the first response is read; execute is always called with exactly one.
            final UserDataResponse userDataResponse = userDataResponses[0];
            // Process response.
            if ( userDataResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
                final String userId = userDataResponse.getUserData().getUserId();
                Log.d("NCH", "userId: " + userId);
                // Stored before the update request in onPostExecute, since the updates task
                // compares every response against this id.
                baseActivity.setCurrentUser(userId);
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean bSuccess)
        {
            super.onPostExecute(bSuccess);
            if(bSuccess)
            {
                // true asks for the full purchase history rather than only the changes since the
                // last call; this runs on the UI thread after the id is saved.
                PurchasingService.getPurchaseUpdates(true);
            }
        }
    }


    private class ProductDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(ProductDataResponse... productDataResponses) {
            final ProductDataResponse productDataResponse = productDataResponses[0];

            // Process the product data response and return true.
            if ( productDataResponse.getRequestStatus() != ProductDataResponse.RequestStatus.FAILED) {
                baseActivity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                nativeOnAmazonItemDataResult(productDataResponse.getProductData());
                            }
                        }
                );
                return true;
            }
            return false;
        }
    }

    /**
     * Applies one page of purchase history to the stored flags.
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... purchaseUpdatesResponses) {
            PurchaseUpdatesResponse purchaseUpdatesResponse = purchaseUpdatesResponses[0];

            // A null response is reported to native code as a failed update.
            if(purchaseUpdatesResponse == null)
            {
                Log.d("NCH","LJAmazonObserver::PurchaseUpdatesAsyncTask::doInBackground purchaseUpdatesResponse is null");
                return false;
            }

            // Read from the activity each time, so a user change made by the purchase task is seen
            // by later update responses.
            String mCurrentUserId = baseActivity.getCurrentUser();

            // Both ids must be known before comparing; a null on either side makes the response
            // count as failed.
            if ((purchaseUpdatesResponse.getUserData().getUserId() == null) || (mCurrentUserId == null))
            {
                Log.d("NCH","LJAmazonObserver::PurchaseUpdatesAsyncTask::doInBackground null user ids");
                return false;
            }

            // Edits are gathered in one editor and committed after each receipt.
            SharedPreferences mSharedPreferences = baseActivity.getSharedPreferences("Registration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            // A response for a user other than the stored one is dropped without touching the
            // preferences.
            if (!purchaseUpdatesResponse.getUserData().getUserId().equals(mCurrentUserId))
            {
                return false;
            }

            switch(purchaseUpdatesResponse.getRequestStatus()) {
                case SUCCESSFUL:
                    for (Receipt receipt : purchaseUpdatesResponse.getReceipts())
                    {
                        String receiptSku = receipt.getSku();
                        Log.d("NCH", "onPurchaseUpdatesResponse - receipt: " + receipt.toString());

                        // Entitlements only flip the SKU flag; fulfilment is confirmed only for
                        // receipts that are not canceled.
                        if (receipt.getProductType() == ProductType.ENTITLED)
                        {
                            if(receipt.isCanceled())
                            {
                                editor.putString(receiptSku, "0");
                            }
                            else
                            {
                                editor.putString(receiptSku, "1");
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            }
                            // commit writes synchronously, which suits this background thread;
                            // each receipt is saved before the next one is read.
                            editor.commit();
                        }
                        
                        // Receipts of any type other than ENTITLED or SUBSCRIPTION change nothing.
                        if (receipt.getProductType() == ProductType.SUBSCRIPTION)
                        {
                            long startTime =  receipt.getPurchaseDate().getTime();
                            // The key is the SKU with ".purchaseTime" appended, so SKU sub1 gives
                            // "sub1.purchaseTime"; the value is the purchase date in milliseconds
                            // as text.
                            String purchaseName = receiptSku + ".purchaseTime";
                            String purchaseTime = "" +  startTime;

                            if(receipt.isCanceled())
                            {
                                editor.putString(receiptSku, "0");
                                // The stored time is cleared only when it belongs to this canceled
                                // receipt, so an older canceled receipt cannot erase a newer one's
                                // time; with "5000" stored, a canceled receipt at 4000 leaves
                                // "5000" in place while the SKU flag still turns "0".
                                if(mSharedPreferences.getString(purchaseName,"").equals(purchaseTime))
                                {
                                    //if the saved purchase time equals to receipt purchase time, set it to empty
                                    Log.d("NCH", "onPurchaseUpdatesResponse item expired. " + purchaseTime);
                                    editor.putString(purchaseName, "");
                                }
                            }
                            else
                            {
                                editor.putString(receiptSku, "1");
                                editor.putString(purchaseName, purchaseTime);
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            }
                            editor.commit();
                        }
                    }
                    // When more pages exist, false fetches the next page, which arrives as a new
                    // callback and runs this task again, so each page reports its own result.
                    if (purchaseUpdatesResponse.hasMore())
                    {
                        Log.d("NCH", "onPurchaseUpdatesResponse - hasMore");
                        PurchasingService.getPurchaseUpdates(false);
                    }
                    return true;


                case NOT_SUPPORTED:
                    Log.d("NCH", "onPurchaseUpdatesResponse - NOT_SUPPORTED");
                    break;

                case FAILED:
                    Log.d("NCH", "onPurchaseUpdatesResponse - FAILED");
                    break;
            }
            // NOT_SUPPORTED and FAILED fall through to a false result.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            super.onPostExecute(bSuccess);
            // onPostExecute already runs on the UI thread, so runOnUiThread calls the native
            // callback at once.
            baseActivity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            nativeOnAmazonPurchaseUpdateResult(bSuccess);
                        }
                    }
            );
        }
    }
    
    
    // Logic to handle purchase response from the Amazon App Store
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseResponse... purchaseResponses) {
            try
            {
                // Applies the outcome of a single purchase the user has just made.
                PurchaseResponse purchaseResponse = purchaseResponses[0];
                String mCurrentUserId = baseActivity.getCurrentUser();
                // A purchase by a different user switches the stored id and requests that user's
                // full history, but this receipt is still processed below.
                if (!purchaseResponse.getUserData().getUserId().equals(mCurrentUserId)) {
                    baseActivity.setCurrentUser(purchaseResponse.getUserData().getUserId());
                    // Retrieve latest receipts.
                    PurchasingService.getPurchaseUpdates(true);
                }

                SharedPreferences mSharedPreferences = baseActivity.getSharedPreferences("Registration", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();

                Receipt receipt = purchaseResponse.getReceipt();
                if (receipt != null)
                {
                    Log.d("NCH", "onPurchaseResponse: receipt json:" + receipt.toJSON());
                }

                // SUCCESSFUL handles entitlements and subscriptions as the updates task does,
                // except that a canceled subscription leaves its stored purchase time untouched.
                switch(purchaseResponse.getRequestStatus()) {
                    case SUCCESSFUL:
                        String receiptSku = receipt.getSku();
                        Log.d("NCH", "onPurchaseResponse - receipt: " + receipt.toString());

                        if (receipt.getProductType() == ProductType.ENTITLED)
                        {
                            if (receipt.isCanceled())
                            {
                                // Revert the entitlement purchased by the user.
                                editor.putString(receiptSku, "0");
                                Log.d("NCH", "onPurchaseResponse ENTITLED product canceled " + receiptSku);
                            }
                            else
                            {
                                // Unlock the entitlement purchased by the user.
                                Log.d("NCH", "onPurchaseResponse ENTITLED product FULFILLED " + receiptSku);
                                editor.putString(receiptSku, "1");
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            }
                            editor.commit();
                        }
                        
                        if (receipt.getProductType() == ProductType.SUBSCRIPTION) {

                            if (receipt.isCanceled())
                            {
                                // disable the subscription
                                editor.putString(receiptSku, "0");
                                Log.d("NCH", "onPurchaseResponse item canceled. " + receiptSku);
                            }
                            else
                            {
                                Log.d("NCH", "onPurchaseResponse item FULFILLED. " + receiptSku);
                                Date start = receipt.getPurchaseDate();
                                Log.d("NCH", "onPurchaseResponse purchase date in string " + start.toString());
                                // The purchase time is stored as decimal epoch milliseconds, the
                                // same text the updates task compares later.
                                long startTime =  start.getTime();
                                String purchaseName = receiptSku + ".purchaseTime";
                                String purchaseTime = "" +  startTime;
                                editor.putString(receiptSku, "1");
                                Log.d("NCH", "onPurchaseResponse Purchase Name " + purchaseName);
                                Log.d("NCH", "onPurchaseResponse Purchase Time in int " + purchaseTime);
                                editor.putString(purchaseName, purchaseTime);
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            }
                            editor.commit();
                        }
                        return true;

                    case ALREADY_PURCHASED:
                        Log.d("NCH", "onPurchaseResponse - ALREADY_PURCHASED sku: " + receipt.getSku());
                        // Already owned: the SKU is marked active without a fulfilment notice or a
                        // purchase time.
                        editor.putString(receipt.getSku(), "1");
                        editor.commit();
                        return true;
                    case INVALID_SKU:
                        Log.d("NCH", "onPurchaseResponse - INVALID_SKU");
                        break;
                    case FAILED:
                        Log.d("NCH", "onPurchaseResponse - FAILED");
                        break;
                }
            }
            catch (NullPointerException e)
            {
                // Any null along the way, such as missing user data or a missing receipt, is
                // logged as a warning and reported as a failed purchase.
                Log.w("NCH","LJAmazonObserver::PurchaseAsyncTask::doInBackground",e);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            super.onPostExecute(bSuccess);
            // false also covers INVALID_SKU, FAILED and any caught null.
            baseActivity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            nativeOnAmazonPurchaseResult(bSuccess);
                        }
                    }
            );
        }
    }

    // This is the callback for product data response.
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        
        Log.d("NCH", "onProductDataResponse");

        // Launch the AsyncTask to process the response.
        new ProductDataAsyncTask().execute(productDataResponse);
    }

    // This is the callback for the user data response.
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {

        Log.d("NCH", "onUserDataResponse");

        // Launch the AsyncTask to get the purchase updates.
        new GetUserIdAsyncTask().execute(userDataResponse);
    }

    // This is the callback for purchase response.
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

        // Launch the AsyncTask to process the response.
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    // This is the callback for purchase updates.
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        // Every callback starts a new task instance, because an AsyncTask can execute only once.
        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }

    /**
     * Receives the SKU-to-product map from the product data task.
     */
    public native void nativeOnAmazonItemDataResult(Map<String, Product> ItemInfo);
    /**
     * Receives the purchase task's outcome, which is true for a fulfilled, canceled or
     * already-owned purchase.
     */
    public native void nativeOnAmazonPurchaseResult(boolean bSuccess);
    /**
     * Called once per update response; true only when a page for the current user was processed
     * successfully.
     */
    public native void nativeOnAmazonPurchaseUpdateResult(boolean bSuccess);
}
