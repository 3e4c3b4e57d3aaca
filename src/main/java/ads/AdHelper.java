/*
 * Loads one native ad per call and places it in a frame, replacing whatever the frame held. The
 * static nativeAd holds the newest ad across all callers, and each load destroys the one before,
 * so only one ad is live at a time. Nothing loads when isUhdPremium is set or ConsentManager
 * refuses ad requests.
 */
package ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.core.PreferenceStore;
import com.dorvolio.king.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import consent.ConsentManager;

/**
 * Native ads for the exit dialog: a native ad view in the template frame in landscape, in the
 * native-ad frame otherwise. Only the last loaded ad is kept.
 */
public class AdHelper {
    private static NativeAd nativeAd;

    /**
     * templateView must be a FrameLayout; any other view throws ClassCastException.
     */
    public static void showTemplateAd(Context context, View templateView) {
        showNativeAd(context, (FrameLayout) templateView);
    }

    public static void showNativeAd(Context context, FrameLayout placeHolder) {
        loadNativeAd(context, ad -> {
            NativeAdView adView = new NativeAdView(context);
            adView.setNativeAd(ad);
            placeHolder.removeAllViews();
            placeHolder.addView(adView);
        });
    }

    private static void loadNativeAd(Context context, NativeAd.OnNativeAdLoadedListener onLoaded) {
        // Returning here never calls back, so the frame keeps its current content.
        if (PreferenceStore.getInstance().isUhdPremium() || !ConsentManager.getInstance(context).canRequestAds())
            return;
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_nativeId))
                .forNativeAd(ad -> {
                    Log.d("AdHelper", "onNativeAdLoaded");
                    if (nativeAd != null) nativeAd.destroy();
                    nativeAd = ad;
                    onLoaded.onNativeAdLoaded(ad);
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
