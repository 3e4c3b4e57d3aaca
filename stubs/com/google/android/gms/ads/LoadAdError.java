// Stand-in for Google Mobile Ads SDK (AdMob) LoadAdError: the error of a failed ad load (the ad stand-ins report none).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    private LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
