// Stand-in for Google Mobile Ads SDK (AdMob) AdListener: banner and native ad events, no-ops unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
