package com.midadex.library;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class LJNativeAdListener extends AdListener { 
    static {
        // The native library must be loaded before any native callback below can run.
        System.loadLibrary("native-activity");
    }
    
    /**
     * Zero means no native control. Every callback then skips its native call, while load and
     * failure events are still logged.
     */
    private long pAdControl;

    public LJNativeAdListener(long pAdControl) {
        this.pAdControl = pAdControl;
    }
    
    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        Log.d("NCH"," onAdLoaded "+pAdControl);
        if(pAdControl==0)
            return;
        nativeOnReceiveAd(pAdControl);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Code to be executed when an ad request fails.
        Log.d("NCH"," onAdFailedToLoad "+pAdControl+" "+errorCode);
        if(pAdControl==0)
            return;
        nativeOnFailedToReceiveAd(pAdControl);
    }

    @Override
    public void onAdOpened() {
        // Code to be executed when the ad is displayed.
        if(pAdControl==0)
            return;
        nativeOnPresentScreen(pAdControl);
    }

    @Override
    public void onAdClosed() {
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
        if(pAdControl==0)
            return;
        nativeOnDismissScreen(pAdControl);
    }
    
    @Override
    public void onAdLeftApplication() {
        // Code to be executed when the user has left the app.
        if(pAdControl==0)
            return;
        nativeOnLeaveApplication(pAdControl);
    }
    
    public native void nativeOnReceiveAd(long pAdControl);
    public native void nativeOnFailedToReceiveAd(long pAdControl);
        
    public native void nativeOnPresentScreen(long pAdControl);
    public native void nativeOnDismissScreen(long pAdControl);

    public native void nativeOnLeaveApplication(long pAdControl);
}
