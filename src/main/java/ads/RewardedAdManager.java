/*
 * Manages rewarded video ads from three SDKs, Google Mobile Ads, the Facebook Audience Network SDK
 * and Unity Ads, through one shared instance, plus a separate Google rewarded ad used for puzzles.
 * loadAds starts a load on all three networks. showRewardedAd stores the caller's listener in the
 * shared callback field and shows the first ready ad in a fixed order: Google, then Facebook, then
 * Unity. If none is ready, it starts loading and returns false. Each network's listeners pass
 * load, show, reward and dismiss events to that callback, and some of them start the next load
 * after an ad is shown or closed. The puzzle ad keeps its own fields and reports to the listener
 * passed on each call, not to the shared callback.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import app.chess.ui.ChessActivity;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import app.core.ErrorReporter;
import consent.ConsentManager;

/**
 * Only getInstance creates an instance, because the constructor is private, so every caller shares
 * the ad fields and the single callback.
 */
public class RewardedAdManager {
    private static final String TAG = "RewardedVideo";
    private static RewardedAdManager instance;
    private RewardedVideoAd fbRewardedVideoAd;
    /**
     * Listener from the latest showRewardedAd call. All three main networks report to it, so
     * events from any network reach whoever called last. It is cleared by release, clearCallback
     * and a Google ad dismissal.
     */
    private AdListener2 callback;
    /**
     * A non-null value means a loaded ad that has not been shown yet. The main ad is cleared when
     * it is shown, fails or is dismissed. The puzzle ad is cleared when it fails or is dismissed.
     */
    private RewardedAd admobRewardedAd, puzzleRewardedAd;
    /**
     * Blocks duplicate puzzle requests. It is set after RewardedAd.load is called and reset in
     * both load callbacks.
     */
    boolean puzzleAdLoading;
    private String unityPlacementId = "Rewarded_Android";
    /**
     * Tracks the Unity load state, since this code decides readiness from this flag. The load
     * listener sets it, and the start or completion of a show clears it.
     */
    private boolean unityAdLoaded;

    private final IUnityAdsLoadListener unityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            unityAdLoaded = true;
            if (callback != null) callback.onLoaded();
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + s + " with error: [" + unityAdsLoadError + "] " + s1);
            unityAdLoaded = false;
            if (callback != null) callback.onFailed();
        }
    };

    private final IUnityAdsShowListener unityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + s + " with error: [" + unityAdsShowError + "] " + s1);
            if (callback != null) callback.onFailed();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + s);
            if (callback != null) callback.onShowStart();
            // Cleared as soon as playback starts, so showRewardedAd does not try to show the same
            // Unity load twice.
            unityAdLoaded = false;
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + s);
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + s);
            unityAdLoaded = false;
            // Only COMPLETED earns a reward. Any other state, such as a skip, ends without
            // onReward.
            if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                if (callback != null) callback.onReward();
            } else {
                Log.d(TAG, "onUnityAdsShowComplete: Do not reward the user for skipping the ad");
            }
            // Starts the next Unity load right away, so a later showRewardedAd call can find an ad
            // ready.
            loadUnityAd();
        }
    };

    private RewardedAdManager() {
    }

    private boolean showUnityAd(Activity activity) {
        try {
            // A finishing or destroyed activity cannot host the ad, so this returns false without
            // calling Unity.
            if (activity==null || activity.isFinishing() || activity.isDestroyed()){
                return false;
            }
            if (unityAdLoaded) {
                UnityAds.show(activity, unityPlacementId, new UnityAdsShowOptions(), unityShowListener);
                return true;
            }
        } catch (Exception e) {
            String msg = "showUnityAd: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
        return false;
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static RewardedAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdManager();
        }
        return instance;
    }

    private void loadAdmobVideo(Activity activity) {

        if (activity==null || activity.isFinishing()){
            return;
        }

        // Skips the request when there is no ChessActivity to use as the load context, when a
        // loaded ad is already held (so it is not replaced), or when consent does not allow ad
        // requests.
        if (ChessActivity.getInstance() == null || admobRewardedAd != null
                || !ConsentManager.getInstance(activity).canRequestAds())
            return;

        if (callback != null) callback.onLoading();

        try {
            String admobId = ChessActivity.getInstance().getString(R.string.admob_rewardedId);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(ChessActivity.getInstance(), admobId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.i(TAG, "Rewarded.onAdFailedToLoad." + loadAdError.toString());
                    admobRewardedAd = null;
                    if (callback != null) callback.onFailed();
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    Log.i(TAG, "Rewarded.onAdLoaded." + rewardedAd.toString());
                    admobRewardedAd = rewardedAd;
                    // The full-screen callback is attached as soon as the ad arrives, so show and
                    // dismiss events reach the shared callback.
                    setAdmobFullScreenCallback();
                    if (callback != null) callback.onLoaded();
                }
            });
        } catch (Exception e) {
            String msg = "initAdmobVideo: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    private void loadFbRewardedVideo(Activity activity) {

        if (activity==null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }

        try {
            if (ChessActivity.getInstance() == null
                    || !ConsentManager.getInstance(activity).canRequestAds()
                    || isFbAdReady())
                return;

            if (callback != null) callback.onLoading();

            String fbPlacementId = activity.getString(R.string.fb_rewardedAds);
            // The old ad object is destroyed before a new one replaces it in the field.
            if (fbRewardedVideoAd != null) {
                fbRewardedVideoAd.destroy();
            }
            fbRewardedVideoAd = new RewardedVideoAd(ChessActivity.getInstance(), fbPlacementId);
            // Captured so the close handler destroys exactly the ad this listener belongs to. It
            // clears the field only if no newer load has replaced it in the meantime.
            final RewardedVideoAd requestedAd = fbRewardedVideoAd;

            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "fb onError: ");
                    if (callback != null) callback.onFailed();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "fb onAdLoaded: ");
                    if (callback != null) callback.onLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.d(TAG, "fb onRewardedVideoCompleted: ");
                    // Cleared on completion so isFbAdReady returns false. The close handler still
                    // destroys this ad through requestedAd.
                    fbRewardedVideoAd = null;
                    if (callback != null) callback.onReward();
                }

                @Override
                public void onRewardedVideoClosed() {
                    Log.d(TAG, "fb onRewardedVideoClosed: ");
                    requestedAd.destroy();
                    if (fbRewardedVideoAd == requestedAd) {
                        fbRewardedVideoAd = null;
                    }
                    if (callback != null) callback.onDismissed();
                    // Loads the next Facebook ad once the closed one has been released.
                    loadFbRewardedVideo(ChessActivity.getInstance());
                }
            };
            fbRewardedVideoAd.loadAd(fbRewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build());
        } catch (Exception e) {
            String msg = "initFbRewardedVideo: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * Ready means loaded and not invalidated. A loaded ad that the SDK has since invalidated
     * counts as not ready.
     */
    private boolean isFbAdReady() {
        if (fbRewardedVideoAd != null && fbRewardedVideoAd.isAdLoaded()) {
            return !fbRewardedVideoAd.isAdInvalidated();
        }
        return false;
    }

    /**
     * The reward amount and type are ignored. The listener only hears onReward.
     */
    private void onAdmobReward(RewardItem rewardItem) {
        if (callback != null) {
            callback.onReward();
        }
    }

    private void loadUnityAd() {
        try {
            // Uses the application context for the consent check, because no activity is passed in
            // here.
            if (!unityAdLoaded  && ConsentManager.getInstance(MyApp.getAppContext()).canRequestAds()) {
                if (callback != null) callback.onLoading();
                UnityAds.load(unityPlacementId, unityLoadListener);
            }
        } catch (Exception e) {
            String msg = "loadUnityAd: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * Checks the state again before showing. onShowStart fires before show() and true is returned.
     * Otherwise it returns false without any callback.
     */
    private boolean showFbRewardedVideo() {
        if (fbRewardedVideoAd != null && fbRewardedVideoAd.isAdLoaded()) {
            if (fbRewardedVideoAd.isAdInvalidated()) {
                return false;
            } else {
                if (callback != null) callback.onShowStart();
                fbRewardedVideoAd.show();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Drops the Google ad and the callback and destroys the Facebook ad. The Unity flag and the
     * puzzle ad are left as they are.
     */
    public void release() {
        admobRewardedAd = null;
        callback = null;
        if (fbRewardedVideoAd != null) {
            fbRewardedVideoAd.destroy();
        }
        fbRewardedVideoAd = null;
    }

    /**
     * Each loader returns early if its own ad is already loaded or consent is missing, so calling
     * this when ads are held sends no new request for those networks.
     */
    public void loadAds() {
        loadAdmobVideo(ChessActivity.getInstance());
        loadFbRewardedVideo(ChessActivity.getInstance());
        loadUnityAd();
    }

    /**
     * The listener gets onFailed right away when a load is running, when a puzzle ad is already
     * held, or when consent is missing. For example, a call while puzzleRewardedAd is set reports
     * onFailed even though an ad is available.
     */
    public void loadPuzzleRewardedAd(AdListener2 listener) {
        Log.d(TAG, "loadPuzzleRewardedAd: started");

        if (puzzleAdLoading ||
                puzzleRewardedAd != null ||
                !ConsentManager.getInstance(MyApp.getAppContext()).canRequestAds()) {
            if (listener!=null){
                listener.onFailed();
            }
            return;
        }
        if (listener!=null){
            listener.onLoading();
        }


        String puzzleRewardedId = MyApp.getAppContext().getString(R.string.admob_puzzleRewardedId);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(MyApp.getAppContext(), puzzleRewardedId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                puzzleAdLoading = false;
                puzzleRewardedAd = null;
                if (listener!=null){
                    listener.onFailed();
                }
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                puzzleAdLoading = false;
                puzzleRewardedAd = ad;
                if (listener!=null){
                    listener.onLoaded();
                }
            }
        });
        // Set after the request is made. Either load callback later resets it to false.
        puzzleAdLoading = true;
    }

    /**
     * If a puzzle ad is held, this attaches a content callback bound to this listener, shows the
     * ad and returns true. Otherwise it starts a load reporting to the same listener and returns
     * false.
     */
    public boolean showPuzzleRewardedAd(Activity activity, AdListener2 listener) {

        if (puzzleRewardedAd != null) {
            puzzleRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    puzzleRewardedAd = null;
                    if (listener != null)
                        listener.onDismissed();
                    // Preloads the next puzzle ad with a null listener, so that load reports to no
                    // one.
                    loadPuzzleRewardedAd(null);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    puzzleRewardedAd = null;
                    if (listener != null)
                        listener.onFailed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (listener != null)
                        listener.onShown();
                }
            });
            if (listener!=null){
                listener.onShowStart();
            }
            // The reward goes through notifyPuzzleReward, which ignores the reward item and only
            // calls onReward.
            puzzleRewardedAd.show(activity, item -> notifyPuzzleReward(listener, item));
            return true;
        }
        loadPuzzleRewardedAd(listener);
        return false;
    }

    private static void notifyPuzzleReward(AdListener2 listener, RewardItem item) {
        if (listener != null) {
            listener.onReward();
        }
    }

    /**
     * Returns true only when a show was started. For example, with no Google ad and a loaded,
     * valid Facebook ad, it returns showFbRewardedVideo's result. With nothing ready, it calls
     * loadAds and returns false.
     */
    public boolean showRewardedAd(Activity activity, AdListener2 l) {
        // The callback is replaced even when nothing is shown, so later load events from loadAds
        // go to this listener.
        callback = l;
        try {
            if (admobRewardedAd != null) {
                if (callback != null) callback.onShowStart();
                admobRewardedAd.show(activity, this::onAdmobReward);
                return true;
            } else if (isFbAdReady()) {
                return showFbRewardedVideo();
            } else if (unityAdLoaded) {
                return showUnityAd(activity);
            }else {
                // Loading here does not show an ad. The caller must call showRewardedAd again
                // after onLoaded.
                loadAds();
            }
        } catch (Exception e) {
            String msg = "showRewarded: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
        return false;
    }

    /**
     * Connects the loaded Google ad's full-screen events to the shared callback. It must run while
     * admobRewardedAd is non-null, which onAdLoaded guarantees.
     */
    private void setAdmobFullScreenCallback() {

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (callback != null) {
                    callback.onDismissed();
                }
                admobRewardedAd = null;
                // Cleared before the reload below, so the onLoading and onLoaded events of that
                // reload reach no listener.
                callback = null;
                loadAdmobVideo(ChessActivity.getInstance());
                Log.i(TAG, "setRewardedFullScreenContentCallback.onAdDismissedFullScreenContent::");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.i(TAG, "setRewardedFullScreenContentCallback.onAdFailedToShowFullScreenContent::" + adError.getMessage());
                admobRewardedAd = null;
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i(TAG, "setRewardedFullScreenContentCallback.onAdImpression::");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.i(TAG, "setRewardedFullScreenContentCallback.onAdShowedFullScreenContent::");
                // Cleared once the ad is on screen, so another showRewardedAd call during playback
                // moves on to Facebook or Unity instead of reusing this ad.
                admobRewardedAd = null;
                if (callback != null) {
                    callback.onShown();
                }
            }
        };
        admobRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
    }

    /**
     * Stops all further events from the three main networks reaching the last listener. The puzzle
     * listeners are not affected.
     */
    public void clearCallback() {
        callback = null;
    }
}
