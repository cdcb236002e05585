/*
 * Relays five ad lifecycle callbacks to matching native methods: load, failure, open, close and
 * leaving the application. No argument is passed on, so the failure's error code never reaches
 * native code.
 */
package com.midadex.library;

import com.google.android.gms.ads.AdListener;

public class LJNativeInterstitialAdListener extends AdListener {

  static {
    System.loadLibrary("native-activity");
  }

  public LJNativeInterstitialAdListener() {
  }

  @Override
  public void onAdLoaded() {
    nativeOnReceiveAd();
  }

  @Override
  public void onAdFailedToLoad(int error) {
    nativeOnFailedToReceiveAd();
  }

  @Override
  public void onAdOpened() {
    nativeOnPresentScreen();
  }

  @Override
  public void onAdClosed() {
    nativeOnDismissScreen();
  }

  @Override
  public void onAdLeftApplication() {
    nativeOnLeaveApplication();
  }

  public native void nativeOnReceiveAd();
  public native void nativeOnFailedToReceiveAd();
  public native void nativeOnPresentScreen();
  public native void nativeOnDismissScreen();
  public native void nativeOnLeaveApplication();

}
