// Stand-in for Google Mobile Ads SDK (AdMob) RewardItem: the reward a rewarded ad pays (the project's callers read nothing of it).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
