// Stand-in for Google Mobile Ads SDK (AdMob) OnUserEarnedRewardListener: called when a rewarded ad pays its reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
