/*
 * Logs each full-screen interstitial event (click, dismissal, failed show, impression and shown)
 * to the debug log under one fixed tag and does nothing else, so these callbacks can be traced
 * without changing how the ad flows.
 */
package ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdmobInterstitialListener extends FullScreenContentCallback {

	@Override
	public void onAdClicked() {
		Log.d("AdmobInterstitialListen", "onAdClicked: ");
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		Log.d("AdmobInterstitialListen", "onAdDismissedFullScreenContent: ");
	}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError adError) {
		// The error's string form is appended, so the reason a show failed appears in the log.
		Log.d("AdmobInterstitialListen", "onAdFailedToShowFullScreenContent: " + adError);
	}

	@Override
	public void onAdImpression() {
		Log.d("AdmobInterstitialListen", "onAdImpression: ");
	}

	@Override
	public void onAdShowedFullScreenContent() {
		Log.d("AdmobInterstitialListen", "onAdShowedFullScreenContent: ");
	}


}
