// Stand-in for Meta Audience Network SDK InterstitialAd: loads at once and, when shown, shows nothing but reports displayed, impression and dismissed (posted on the main looper) as a filled ad would.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
    }

    @Override
    void reportLoaded(InterstitialAdListener listener) {
        listener.onAdLoaded(this);
    }

    @Override
    void reportShown(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }
}
