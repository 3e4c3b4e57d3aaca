package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dorvolio.king.MyApp;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
	private MyApp app;
	private Activity currentActivity;

	private AppOpenAd appOpenAd;
	private AppOpenAd.AppOpenAdLoadCallback loadCallback;

	/**
	 * Static, so it is shared by every instance and blocks a second show across all of them.
	 */
	private static boolean isShowing = false;
	private long loadTime;

	public AppOpenManager(MyApp app) {
		this.app = app;
	}

	/**
	 * Request a new ad if one isn't already loaded.
	 */
	public void loadAd() {
		// Do not load ad if there is an unused ad.
		if (isAdAvailable()) {
			return;
		}

		loadCallback =
				new AppOpenAd.AppOpenAdLoadCallback() {
					@Override
					public void onAdLoaded(AppOpenAd ad) {
						appOpenAd = ad;
						// Load time is recorded so isAdAvailable can expire the ad after four
						// hours.
						loadTime = (new Date()).getTime();
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
					}
				};
		AdRequest request = buildAdRequest();
		AppOpenAd.load(
				app, "ca-app-pub-0000000000000000/0000000000", request, loadCallback);
	}

	/**
	 * Shows the ad if one isn't already showing.
	 */
	public void showAd() {
		// Only show ad if there is not already an app open ad currently showing
		// and an ad is available.
		if (!isShowing && isAdAvailable()) {
			Log.d("AppOpenManager", "Will show ad.");

			FullScreenContentCallback fullScreenContentCallback =
					new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							// The dismissed ad is dropped so it is never shown twice, and the next
							// one is prefetched.
							appOpenAd = null;
							isShowing = false;

							loadAd();
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							appOpenAd = null;
						}

						@Override
						public void onAdShowedFullScreenContent() {
							isShowing = true;
						}
					};

			appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
			appOpenAd.show(currentActivity);

		} else {
			Log.d("AppOpenManager", "Can not show ad.");
			// A failed show still starts a load, so the next start can show an ad.
			loadAd();
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		showAd();
		Log.d("AppOpenManager", "onStart");
	}

	/**
	 * Creates and returns ad request.
	 */
	private AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}


	/**
	 * Utility method to check if ad was loaded less than n hours ago.
	 */
	private boolean wasLoadedWithin(long numHours) {
		// Four hours is 4 * 3,600,000 = 14,400,000 ms; an older ad counts as unavailable.
		long dateDifference = (new Date()).getTime() - this.loadTime;
		long numMilliSecondsPerHour = 3600000;
		return (dateDifference < (numMilliSecondsPerHour * numHours));
	}

	/**
	 * Check if ad exists and can be shown.
	 */
	public boolean isAdAvailable() {
		return appOpenAd != null && wasLoadedWithin(4);
	}

	/**
	 * ActivityLifecycleCallback methods.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		// The reference is cleared so a destroyed activity is not kept for showing ads.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

}
