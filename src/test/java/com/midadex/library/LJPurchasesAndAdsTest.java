/*
 * Tests interstitial ads, Google Play billing and Amazon purchasing against Robolectric shadows
 * that record each native callback in the shared Calls log. The Store shadow replaces
 * PurchasingService's static calls, so fulfilment and update requests are logged rather than sent.
 * Amazon results reach the log after a delay, so those tests poll with waitFor before asserting.
 * Registration shared preferences hold what the observer grants per SKU, and the tests read them
 * back.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Interstitial ads, Google Play billing and Amazon purchases against their stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityShadow.class, LJPurchasesAndAdsTest.Interstitial.class, LJPurchasesAndAdsTest.Ads.class,
    LJPurchasesAndAdsTest.Billing.class, LJPurchasesAndAdsTest.Query.class, LJPurchasesAndAdsTest.Amazon.class,
    LJPurchasesAndAdsTest.Store.class})
public class LJPurchasesAndAdsTest {
  @Implements(LJNativeInterstitialAdListener.class)
  public static class Interstitial {
    @Implementation protected void nativeOnFailedToReceiveAd() { Calls.add("noAd"); }
    @Implementation protected void nativeOnReceiveAd() { Calls.add("ad"); }
  }
  @Implements(LJNativeAdListener.class)
  public static class Ads {
    @Implementation protected void nativeOnReceiveAd(long p) { Calls.add("received", p); }
    @Implementation protected void nativeOnFailedToReceiveAd(long p) { Calls.add("failed", p); }
    @Implementation protected void nativeOnPresentScreen(long p) { Calls.add("present", p); }
    @Implementation protected void nativeOnDismissScreen(long p) { Calls.add("dismiss", p); }
    @Implementation protected void nativeOnLeaveApplication(long p) { Calls.add("leave", p); }
  }
  // Only response codes and list sizes are logged, so plain SkuDetails and Purchase objects are
  // enough as arguments.
  @Implements(LJGoogleBillingClient.class)
  public static class Billing {
    @Implementation protected void nativeOnBillingSetupFinished(BillingResult r) { Calls.add("setup", r.getResponseCode()); }
    @Implementation protected void nativeOnSkuDetailsResponse(BillingResult r, List<SkuDetails> list) { Calls.add("skus", r.getResponseCode(), list.size()); }
    @Implementation protected void nativeOnPurchasesUpdated(BillingResult r, List<Purchase> list) { Calls.add("purchases", r.getResponseCode(), list.size()); }
  }
  @Implements(LJPurchasesResponseListener.class)
  public static class Query {
    @Implementation protected void nativeOnQueryPurchasesResponse(BillingResult r, List<Purchase> list, String type) { Calls.add("query", list.size(), type); }
  }
  @Implements(LJAmazonObserver.class)
  public static class Amazon {
    /**
     * The key set is logged, giving "items [pro]" for a one-entry map.
     */
    @Implementation protected void nativeOnAmazonItemDataResult(Map<String, Product> items) { Calls.add("items", items.keySet()); }
    @Implementation protected void nativeOnAmazonPurchaseResult(boolean ok) { Calls.add("purchase", ok); }
    @Implementation protected void nativeOnAmazonPurchaseUpdateResult(boolean ok) { Calls.add("update", ok); }
  }
  @Implements(PurchasingService.class)
  public static class Store {
    @Implementation protected static void getPurchaseUpdates(boolean reset) { Calls.add("getUpdates", reset); }
    @Implementation protected static void notifyFulfillment(String id, FulfillmentResult result) { Calls.add("fulfil", id, result); }
  }

  /** An ad that records what it is asked to load and show. */
  static class RecordingAd extends InterstitialAd {
    /**
     * The request last passed to loadAd, read back to check its keywords.
     */
    AdRequest loaded;
    boolean shown;
    RecordingAd(Context context) { super(context); }
    /**
     * Keeps the request instead of loading, so no network or ad callbacks are involved.
     */
    @Override public void loadAd(AdRequest request) { loaded = request; }
    @Override public void show() { shown = true; }
  }

  private ActivityController<LJNativeActivity> controller;
  private LJNativeActivity activity;

  @Before
  public void setUp() {
    controller = Robolectric.buildActivity(LJNativeActivity.class).setup();
    activity = controller.get();
    // The flag and the ad are static, so this flag is cleared for each test before its first
    // requestNewInterstitial.
    LJNativeActivity.mInterstitialAdInitialized = false;
    Calls.reset();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void interstitialIsBuiltOnceLoadedAndShown() {
    activity.requestNewInterstitial("unit-1", "music");
    assertEquals("unit-1", LJNativeActivity.mInterstitialAd.getAdUnitId());
    // In the test environment the load fails, and the listener reports it as "noAd" once the main
    // looper runs.
    idle();
    assertEquals(Arrays.asList("noAd"), Calls.log);

    RecordingAd recording = new RecordingAd(activity);
    LJNativeActivity.mInterstitialAd = recording;
    // With an ad already built, a new request reuses it and only loads it with the new keyword.
    activity.requestNewInterstitial("unit-2", "songs");
    assertSame(recording, LJNativeActivity.mInterstitialAd);
    assertEquals(Arrays.asList("songs"), recording.loaded.getKeywords());
    activity.showInterstitialAd();
    assertTrue(recording.shown);

    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // After a change to landscape, the next request builds a new ad for unit-3 instead of reusing
    // the recording one.
    controller.configurationChange(landscape);
    activity.requestNewInterstitial("unit-3", "songs");
    assertNotSame(recording, LJNativeActivity.mInterstitialAd);
    assertEquals("unit-3", LJNativeActivity.mInterstitialAd.getAdUnitId());
  }

  @Test
  public void adListenerPassesItsControlUnlessZero() {
    LJNativeAdListener listener = new LJNativeAdListener(5);
    listener.onAdLoaded();
    listener.onAdFailedToLoad(3);
    listener.onAdOpened();
    listener.onAdClosed();
    listener.onAdLeftApplication();
    // A listener built with 0 forwards none of its five callbacks, so only the five entries for 5
    // appear.
    LJNativeAdListener none = new LJNativeAdListener(0);
    none.onAdLoaded();
    none.onAdFailedToLoad(3);
    none.onAdOpened();
    none.onAdClosed();
    none.onAdLeftApplication();
    assertEquals(Arrays.asList("received 5", "failed 5", "present 5", "dismiss 5", "leave 5"), Calls.log);
  }

  @Test
  public void billingConnectsWhenNotReadyAndPassesResponses() throws InterruptedException {
    LJGoogleBillingClient client = new LJGoogleBillingClient(activity);
    // The real client is not ready here, so connect starts a connection, which reports
    // BILLING_UNAVAILABLE.
    client.connect();
    idle();
    assertEquals(Arrays.asList("setup " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), Calls.log);

    final int[] started = {0};
    client.billingClient = new BillingClient() {
      @Override public boolean isReady() { return true; }
      @Override public void startConnection(BillingClientStateListener l) { started[0]++; }
    };
    // When isReady returns true, connect must not call startConnection, which the counter confirms
    // stays at 0.
    client.connect();
    assertEquals(0, started[0]);

    BillingResult ok = new BillingResult(0, "");
    client.onSkuDetailsResponse(ok, Arrays.asList(new SkuDetails(), new SkuDetails()));
    client.onPurchasesUpdated(ok, Collections.singletonList(new Purchase()));
    // subList(1, 3) skips the setup entry logged first and checks the two forwarded responses.
    assertEquals(Arrays.asList("skus 0 2", "purchases 0 1"), Calls.log.subList(1, 3));

    Thread adder = new Thread(() -> client.synchronizedAddAll(Arrays.asList(new Purchase(), new Purchase())));
    // Holding the purchases monitor blocks synchronizedAddAll: after 100 ms the list is still
    // empty and the thread still alive, showing the add synchronizes on that list.
    synchronized (client.purchases) {
      adder.start();
      Thread.sleep(100);
      assertTrue(client.purchases.isEmpty());
      assertTrue(adder.isAlive());
    }
    // Once the monitor is released the thread adds both purchases, and join waits up to five
    // seconds for it.
    adder.join(5000);
    assertEquals(2, client.purchases.size());
  }

  @Test
  public void purchaseQueriesReachNativeOnlyWithASkuType() {
    BillingResult ok = new BillingResult(0, "fine");
    // An empty SKU type forwards nothing, while "subs" forwards the list size and type.
    new LJPurchasesResponseListener("").onQueryPurchasesResponse(ok, Collections.emptyList());
    new LJPurchasesResponseListener("subs").onQueryPurchasesResponse(ok, Collections.singletonList(new Purchase()));
    assertEquals(Arrays.asList("query 1 subs"), Calls.log);
    // Clearing the log makes the acknowledgement's message the first one under tag "NCH".
    ShadowLog.clear();
    new LJAcknowledgePurchaseResponseListener().onAcknowledgePurchaseResponse(ok);
    assertEquals("Purchase query result Response Code: 0, Debug Message: fine", ShadowLog.getLogsForTag("NCH").get(0).msg);
  }

  private void waitFor(int calls) throws InterruptedException {
    // Polls up to 500 times with 5 ms sleeps, about 2.5 s, idling the main looper each pass; the
    // final check needs the exact count, so an extra call also fails.
    for (int i = 0; i < 500 && Calls.log.size() < calls; i++) {
      Thread.sleep(5);
      idle();
    }
    assertEquals(calls, Calls.log.size());
  }

  private SharedPreferences registration() {
    return activity.getSharedPreferences("Registration", Context.MODE_PRIVATE);
  }

  // The date argument is in milliseconds and becomes the receipt's date, which the observer stores
  // as a purchase time string.
  private static Receipt receipt(String id, String sku, ProductType type, long date, boolean cancelled) {
    return new Receipt(id, sku, type, new Date(date), cancelled);
  }

  @Test
  public void amazonUpdatesForTheUserAreGranted() throws InterruptedException {
    LJAmazonObserver observer = new LJAmazonObserver(activity);
    assertTrue(registration().getAll().isEmpty());
    UserData user = new UserData("u1");
    // A successful user response makes u1 the current user and requests purchase updates with
    // reset true.
    observer.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user));
    waitFor(1);
    assertEquals("u1", activity.getCurrentUser());
    assertEquals("getUpdates true", Calls.log.get(0));

    // Preset times let the test tell a cancelled subscription whose stored time matches its
    // receipt (gone, 7000) from one whose stored time differs (renewed, 9000 against 8000).
    registration().edit().putString("gone.purchaseTime", "7000").putString("renewed.purchaseTime", "9000").commit();
    observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user,
        Arrays.asList(receipt("r1", "pro", ProductType.ENTITLED, 1000, false),
            receipt("r2", "old", ProductType.ENTITLED, 1000, true),
            receipt("r3", "sub", ProductType.SUBSCRIPTION, 5000, false),
            receipt("r4", "gone", ProductType.SUBSCRIPTION, 7000, true),
            receipt("r5", "renewed", ProductType.SUBSCRIPTION, 8000, true)), true));
    waitFor(5);
    // Only uncancelled receipts, r1 and r3, are fulfilled; because hasMore is true the observer
    // asks for more updates with reset false before reporting true.
    assertEquals(Arrays.asList("getUpdates true", "fulfil r1 FULFILLED", "fulfil r3 FULFILLED", "getUpdates false", "update true"), Calls.log);
    SharedPreferences prefs = registration();
    assertEquals("1", prefs.getString("pro", null));
    assertEquals("0", prefs.getString("old", null));
    assertEquals("1", prefs.getString("sub", null));
    assertEquals("5000", prefs.getString("sub.purchaseTime", null));
    assertEquals("0", prefs.getString("gone", null));
    // For gone the stored time matched, so the SKU becomes "0" and its time is emptied; renewed
    // keeps 9000.
    assertEquals("", prefs.getString("gone.purchaseTime", null));
    assertEquals("9000", prefs.getString("renewed.purchaseTime", null));

    Calls.reset();
    observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
        new UserData("u2"), Arrays.asList(receipt("r6", "other", ProductType.ENTITLED, 1, false)), false));
    waitFor(1);
    assertEquals(Arrays.asList("update false"), Calls.log);
    assertFalse(registration().contains("other"));
  }

  @Test
  public void amazonPurchasesAndProductData() throws InterruptedException {
    LJAmazonObserver observer = new LJAmazonObserver(activity);
    activity.setCurrentUser("u1");
    UserData user = new UserData("u1");
    observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, user,
        receipt("r1", "pro", ProductType.ENTITLED, 1, false)));
    // A successful purchase with a receipt logs a fulfilment and then true, hence waiting for two
    // calls.
    waitFor(2);
    // ALREADY_PURCHASED reports true and stores "extra" as "1" without a fulfilment call.
    observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, user,
        receipt("r2", "extra", ProductType.ENTITLED, 1, false)));
    waitFor(3);
    observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.INVALID_SKU, user, null));
    waitFor(4);
    observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, user, null));
    waitFor(5);
    // A SUCCESSFUL status with no receipt still reports false.
    observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, user, null));
    waitFor(6);
    assertEquals(Arrays.asList("fulfil r1 FULFILLED", "purchase true", "purchase true", "purchase false",
        "purchase false", "purchase false"), Calls.log);
    assertEquals("1", registration().getString("pro", null));
    assertEquals("1", registration().getString("extra", null));

    Calls.reset();
    Map<String, Product> items = new HashMap<>();
    items.put("pro", new Product());
    observer.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.FAILED, items));
    observer.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, items));
    // Waiting for exactly one call after both responses shows that the FAILED product data
    // response forwarded nothing.
    waitFor(1);
    assertEquals(Arrays.asList("items [pro]"), Calls.log);
  }
}
