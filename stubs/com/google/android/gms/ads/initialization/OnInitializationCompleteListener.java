// Stand-in for Google Mobile Ads SDK (AdMob) OnInitializationCompleteListener: the callback of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
