/*
 * Loads one app-open ad at a time and shows it on an activity, but only while the consent manager
 * allows ad requests and the user is not premium. When showAd finds no loaded ad younger than four
 * hours, it releases the caller at once, remembers the activity and starts a load. The load
 * callback then shows the ad on that remembered activity. After each dismissal or failed show, the
 * ad is cleared and a fresh one is requested. The fields isLoading, isShowing, appOpenAd, loadTime
 * and waitingActivity are the state shared by these steps.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.core.PreferenceStore;
import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import consent.ConsentManager;

import java.util.Date;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenAdManager {
	/**
	 * This consent manager is checked before every load, show and reload; nothing is requested or
	 * shown while canRequestAds returns false.
	 */
	private final ConsentManager connectivity;

	private AppOpenAd appOpenAd = null;
	private boolean isLoading = false;
	/**
	 * Set just before show and cleared on dismissal or failed show, so a second showAd call made
	 * during presentation returns early.
	 */
	public boolean isShowing = false;
	/**
	 * Epoch milliseconds of the last successful load; it stays 0 until then and feeds the
	 * four-hour freshness check.
	 */
	private long loadTime = 0;
	/**
	 * The activity that asked for the ad before it had loaded; the ad is shown there once it loads.
	 */
	private Activity waitingActivity;
	/**
	 * Static, so the manager constructed most recently sets the unit id used by every instance,
	 * and loadAd needs a constructor to have run first.
	 */
	private static String admobAppOpenId;

	public AppOpenAdManager(Context context) {
		connectivity = ConsentManager.getInstance(MyApp.getAppContext());
		admobAppOpenId = context.getString(R.string.admob_appOpen);
	}

	public void loadAd(Context context) {
		boolean isSubscribed = PreferenceStore.getInstance().isUhdPremium();
		// Returns early if a load is already in flight, a fresh ad is held, consent is missing or
		// the user is premium.
		if (isLoading || isAdAvailable() || !connectivity.canRequestAds() || isSubscribed)
			return;
		isLoading = true;

		AdRequest request = new AdRequest.Builder().build();

		AppOpenAd.load(context, admobAppOpenId, request, new AppOpenAd.AppOpenAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull AppOpenAd ad) {
				appOpenAd = ad;
				isLoading = false;
				loadTime = (new Date()).getTime();
				Log.d("AppOpenAdManager", "onAdLoaded.");
				// Deferred show: showAd clears waitingActivity once it goes ahead, so a later load
				// does not show on the same activity again.
				if (waitingActivity != null)
					showAdIfAvailable(waitingActivity);
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// Nothing retries here; the next loadAd or showAd call starts a new attempt, and
				// any waiting activity stays recorded.
				isLoading = false;
				Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
			}
		});
	}

	public void showAd(Activity activity, final AdFinishedCallback callback) {
		boolean isSubscribed = PreferenceStore.getInstance().isUhdPremium();
		// On this path the callback is never invoked.
		if (isShowing || activity == null || !connectivity.canRequestAds() || isSubscribed) {
			Log.d("AppOpenAdManager", "The app open ad is already showing.");
			return;
		}

		if (!isAdAvailable()) {
			Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
			// The caller continues at once while an ad is fetched, to be shown on this activity once it loads.
			callback.onFinished();
			waitingActivity = activity;
			loadAd(activity);
			return;
		}

		Log.d("AppOpenAdManager", "Will show ad.");
		// Clearing the waiting activity stops the load callback from triggering a second show.
		waitingActivity = null;
		appOpenAd.setFullScreenContentCallback(
				new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// Dropping the ad makes isAdAvailable false so that the loadAd call below
						// fetches a replacement. The caller is released before that fetch starts.
						appOpenAd = null;
						isShowing = false;
						Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
						callback.onFinished();
						if (connectivity.canRequestAds())
							loadAd(activity);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						// The same cleanup as for a dismissal runs, so a failed show also releases
						// the caller and requests a new ad.
						appOpenAd = null;
						isShowing = false;
						Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
						callback.onFinished();
						if (connectivity.canRequestAds())
							loadAd(activity);
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
					}
				});
		isShowing = true;
		appOpenAd.show(activity);
	}

	private boolean isAdAvailable() {
		// A non-null ad older than four hours counts as unavailable, so loadAd replaces it.
		return appOpenAd != null && wasLoadedWithin(4);
	}

	private static void logShowAdComplete() {
		Log.d("AppOpenAdManager", "showAdIfAvailable: complete");
	}

	public void showAdIfAvailable(Activity activity) {
		showAd(activity, AppOpenAdManager::logShowAdComplete);
	}

	private boolean wasLoadedWithin(long numHours) {
		long dateDifference = (new Date()).getTime() - loadTime;
		long numMilliSecondsPerHour = 3600000;
		// Example: four hours is 14,400,000 ms, so an ad loaded 3h59m earlier (14,340,000 ms)
		// passes and one loaded 4h01m earlier fails.
		return dateDifference < (numMilliSecondsPerHour * numHours);
	}

	/**
	 * Tells the caller it may continue: right away when no ad is ready, or after the ad closes or
	 * fails to show.
	 */
	public interface AdFinishedCallback {
		void onFinished();
	}

}
