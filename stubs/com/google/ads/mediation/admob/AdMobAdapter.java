// Stand-in for Google Mobile Ads SDK AdMobAdapter: the class that network extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
