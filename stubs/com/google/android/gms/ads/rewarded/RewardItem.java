// Stand-in for Google Mobile Ads SDK (AdMob) RewardItem: the amount and type a rewarded ad pays.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
