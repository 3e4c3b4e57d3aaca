// Stand-in for Google Mobile Ads SDK (AdMob) InterstitialAdLoadCallback: the load result of an interstitial.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
