// Stand-in for Meta Audience Network SDK RewardedVideoAd: loads at once and, when shown, shows nothing but reports impression, video completed (the reward) and closed (posted on the main looper) as a filled ad would.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
    }

    @Override
    void reportLoaded(RewardedVideoAdListener listener) {
        listener.onAdLoaded(this);
    }

    @Override
    void reportShown(RewardedVideoAdListener listener) {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
