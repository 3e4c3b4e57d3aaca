// Stand-in for Google Mobile Ads SDK (AdMob) NativeAd: a native ad with no content.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
