/*
 * A lazily created singleton that loads an adaptive anchored, collapsible banner into a given
 * layout, using the activity returned by ChessActivity.getInstance(). Each load first empties the
 * layout and destroys the previous banner, so at most one banner view is kept. The ad unit comes
 * from the AdPlus preference. Load failures are logged as warnings and exceptions as errors, never
 * thrown. destroyBanners releases the views and drops the singleton, so the next getInstance
 * returns a fresh manager.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.chess.ui.ChessActivity;
import app.core.ErrorReporter;
import app.core.PreferenceStore;
import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.UUID;

public class BannerAdManager {

	private final String placement = "Banner_Android";
	private com.facebook.ads.AdView facebookBannerView;
	private AdView bannerView;
	private static BannerAdManager instance;
	private AdListener2 listener;

	private BannerAdManager() {
	}

	/**
	 * The width in dp is pixels divided by density and truncated; for example, 1080 px at density
	 * 2.75 gives 392. The context must be an Activity for the cast to work.
	 */
	private AdSize getAdSize(Context context) {
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}

	public static BannerAdManager getInstance() {
		if (instance == null)
			instance = new BannerAdManager();
		return instance;
	}

	public void destroyBanners() {
		if (bannerView != null)
			bannerView.destroy();
		if (facebookBannerView != null)
			facebookBannerView.destroy();
		// Clearing the singleton means the next getInstance builds a manager that holds no old
		// banner references.
		instance = null;
	}

	public void loadBannerAd(LinearLayout layout, final AdListener2 listener) {
		this.listener = listener;
		try {
			ChessActivity activity = ChessActivity.getInstance();
			// Returns silently, loading nothing, if there is no layout or the activity is missing,
			// finishing or destroyed.
			if (layout == null || activity == null || activity.isDestroyed() || activity.isFinishing())
				return;
			boolean adPlus = false;
			// If reading the preference fails, the standard AdMob unit is used.
			try {
				adPlus = PreferenceStore.getInstance().isUseAdPlusBanner();
			} catch (Exception ignored) {

			}
			layout.removeAllViews();
			if (bannerView != null)
				bannerView.destroy();


			bannerView = new AdView(activity);
			bannerView.setAdUnitId(adPlus ? (activity.getString(R.string.adPlus_bannerId_260524)) : activity.getString(R.string.admob_bannerId_260524));
			layout.addView(bannerView);
			// An effectively final copy lets the anonymous listener tell AdPlus and AdMob apart in
			// its log message.
			boolean finalAdPlus = adPlus;
			bannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError adError) {
					super.onAdFailedToLoad(adError);
					String msg = (finalAdPlus ? "AdPlus" : "Admob") + "Banner.FailedToLoad::" + adError.toString();
					ErrorReporter.getInstance().logWarning("BannerAdsHelper", msg);
				}
			});

			Bundle extras = new Bundle();
			// These AdMob network extras ask for a banner that collapses toward the bottom, with a
			// new random request id on every load.
			extras.putString("collapsible", "bottom");
			extras.putString("collapsible_request_id", UUID.randomUUID().toString());
			AdRequest adReq = new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			Log.i("BannerAdsHelper", "loadBannerAd: testDevice:" + adReq.isTestDevice(MyApp.getAppContext()));
			// The adaptive size is set before loadAd, which needs a size to request against.
			bannerView.setAdSize(getAdSize(activity));
			bannerView.loadAd(adReq);
		} catch (Exception e) {
			String msg = "loadBannerAd.exception:" + e.getMessage();
			ErrorReporter.getInstance().logError("BannerAdsHelper", msg);
		}
	}

}
