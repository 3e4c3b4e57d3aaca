/*
 * Keeps one shared helper that fills and shows full-screen ads from AdMob, Facebook Audience
 * Network and Unity Ads, plus three separate AdMob slots used for puzzle, online game-over and
 * tournament game-over moments. loadInterstitial and requestInterstitialAds fill the general slot
 * on all three networks, and the show methods then try AdMob first, Facebook second and Unity
 * last. Events from whichever network responds go to the single listener field, so a caller sets
 * it through showInterstitialWithListener and clears it when done. Each slot pairs a loaded-ad
 * field with a loading flag to avoid duplicate requests. Requests are skipped when adPolicy
 * forbids them or isUhdPremium is true.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import app.chess.ui.ChessActivity;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import app.core.ErrorReporter;
import app.core.PreferenceStore;
import callbacks.ResultCallback;
import consent.ConsentManager;

/*
 Loads and shows interstitials from AdMob, Facebook and Unity and
 passes the ad status to the listener.
 */
public class InterstitialAdsHelper {
    /**
     * Created on first getInstance call; resetInterstitial sets it back to null, so the next
     * getInstance builds a fresh helper whose fields all start at their defaults.
     */
    private static InterstitialAdsHelper instance;
    /**
     * Non-null means a general AdMob ad is loaded and not yet shown; the show methods use this as
     * their AdMob readiness test, and it is nulled when the ad starts showing or is dismissed.
     */
    private InterstitialAd admobInterstitialAd;
    /**
     * Single receiver shared by all three networks for the general slot, so only the most recently
     * set caller gets events; it is cleared on AdMob dismissal, by clearListener and by
     * resetInterstitial.
     */
    private AdListener2 listener;
    /**
     * Separate AdMob slot filled by showPuzzleInterstitial when it is empty and emptied when a
     * shown puzzle ad closes or fails to show.
     */
    private InterstitialAd puzzleAd;
    /**
     * Game-over slots filled only by their load methods and emptied only by their show callbacks
     * or resetInterstitial.
     */
    private InterstitialAd tourGameOverAd, onlineGameOverAd;
    /**
     * Each loading flag is set true when its request starts and set false in that request's
     * callbacks, so repeated load calls during a request return early; isPuzzleShowing blocks a
     * second show of puzzleAd while one is on screen.
     */
    private boolean isAdmobLoading, isFacebookLoading,
            isPuzzleLoading, isPuzzleShowing, isTourGameOverLoading, isOnlineGameOverLoading;
    /**
     * The same placement id is passed to both UnityAds.load and UnityAds.show, so a load and a
     * later show refer to the same ad.
     */
    private final String unityPlacementId = "Interstitial_Android";

    /**
     * Unity ads are not held as objects here, so this flag is the only record of readiness; it
     * turns true on load and false on load failure, show failure, click and completion.
     */
    private boolean isUnityAdLoaded;
    /**
     * Checked before the general and AdMob requests; loadAdmobAd returns without any request when
     * canRequestAds is false.
     */
    private final ConsentManager adPolicy;

    /**
     * Private so the only instance comes from getInstance; the consent manager is built from the
     * application context so it does not hold an Activity.
     */
    private InterstitialAdsHelper() {
        adPolicy = ConsentManager.getInstance(MyApp.getAppContext());
    }

    /**
     * Shared request routine for all four AdMob slots; each caller passes the unit id and a
     * callback deciding which field receives the ad. When ads may not be requested it returns
     * without calling either callback method.
     */
    private void loadAdmobAd(String adUnitId, InterstitialLoadCallback callback) {
        if (!adPolicy.canRequestAds()) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MyApp.getAppContext(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        callback.onLoaded(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Flattens the error into one string, for example domain
                        // "com.google.android.gms.ads", code 3 and message "No fill." become
                        // "domain: com.google.android.gms.ads, code: 3, message: No fill.".
                        String error = String.format("domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(),
                                loadAdError.getMessage());
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * Lets each slot store the loaded ad in its own field while loadAdmobAd stays shared.
     */
    private interface InterstitialLoadCallback {
        void onLoaded(InterstitialAd interstitialAd);

        void onFailure(String error);
    }

    /**
     * Replaced by a new object on every real load in loadFacebookAd, with the previous one
     * destroyed first.
     */
    com.facebook.ads.InterstitialAd facebookInterstitialAd;

    /**
     * Returns true only when show was called, which requires a loaded ad that the SDK has not
     * invalidated.
     */
    private boolean showFacebookAd() {
        if (facebookInterstitialAd == null || !facebookInterstitialAd.isAdLoaded()) {
            return false;
        }
        if (facebookInterstitialAd.isAdInvalidated()) return false;
        facebookInterstitialAd.show();
        return true;
    }


    /**
     * Creates the helper lazily; after resetInterstitial the next call returns a new object.
     */
    public static InterstitialAdsHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialAdsHelper();
        }
        return instance;
    }

    /**
     * Returns early when an ad is already held, a request is running or isUhdPremium is true, so
     * calling it repeatedly starts at most one request at a time.
     */
    private void loadAdmobInterstitial() {
        if (admobInterstitialAd != null || isAdmobLoading
                || PreferenceStore.getInstance().isUhdPremium()) return;
        String adUnitId = MyApp.getAppContext().getString(R.string.admob_interstitialId);
        isAdmobLoading = true;

        loadAdmobAd(adUnitId, new InterstitialLoadCallback() {
            @Override
            public void onLoaded(InterstitialAd interstitialAd) {
                Log.i("InterstitialAdsHelper", "InterstitialAd.onAdLoaded");
                isAdmobLoading = false;
                // The ad is stored before setAdmobFullScreenCallback runs because that method
                // reads admobInterstitialAd.
                admobInterstitialAd = interstitialAd;
                setAdmobFullScreenCallback();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onFailure(String error) {
                // Clearing the flag on failure lets the next loadInterstitial or
                // requestInterstitialAds try again.
                isAdmobLoading = false;

                Log.i("InterstitialAdsHelper", "InterstitialAd.onAdFailedToLoad::" + error);
                admobInterstitialAd = null;
                if (listener != null) listener.onAdFailed();
            }
        });
    }

    /**
     * Builds and loads a Facebook interstitial bound to the given activity; showOnLoad true shows
     * it as soon as it loads, and every call shown here passes false. A finishing or destroyed
     * activity stops the load before any state changes.
     */
    private void loadFacebookAd(Activity activity, boolean showOnLoad) {
        Log.d("InterstitialAdsHelper", "initFacebookAds: ");
        if (activity == null || activity.isDestroyed() || activity.isFinishing())
            return;

        // Keeps a valid loaded ad. isFacebookLoading is not checked here, so a call during a load
        // starts another one on a new object; loadInterstitial checks the flag first.
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()
                && !facebookInterstitialAd.isAdInvalidated()) {
            return;
        }

        Log.d("InterstitialAdsHelper", "initFacebookAds: loading");
        isFacebookLoading = true;
        String fbAdUnitId = activity.getString(R.string.fb_interstitial);
        // The old ad object is destroyed before the field is replaced so the previous instance's
        // resources are released.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(activity, fbAdUnitId);

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                isFacebookLoading = false;
                Log.e("InterstitialAdsHelper", "fb Interstitial ad displayed.");
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("InterstitialAdsHelper", "fb Interstitial ad dismissed.");
                // Starts loading the next ad right after dismissal so one is ready for the
                // following show; the callback has no activity of its own, so ChessActivity's
                // instance is used.
                loadFacebookAd(ChessActivity.getInstance(), false);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                isFacebookLoading = false;
                Log.e("InterstitialAdsHelper",
                        "fb Interstitial ad failed to load: " + adError.getErrorMessage());
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isFacebookLoading = false;
                Log.d("InterstitialAdsHelper", "fb Interstitial ad is loaded and ready to be displayed!");
                // Shows here only when the caller asked for it; otherwise the ad waits for
                // showInterstitial or showInterstitialWithListener.
                if (showOnLoad) {
                    facebookInterstitialAd.show();
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("InterstitialAdsHelper", "fb Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("InterstitialAdsHelper", "fb Interstitial ad impression logged!");
            }
        };

        // The listener travels inside the load config, so the callbacks above apply only to this
        // ad object.
        facebookInterstitialAd.loadAd(
                facebookInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Kept as a field so every load reuses one listener; the placement id passed in is not
     * examined.
     */
    private final IUnityAdsLoadListener unityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            Log.d("InterstitialAdsHelper", "onUnityAdsAdLoaded: ");
            isUnityAdLoaded = true;
            if (listener != null) listener.onAdLoaded();
        }

        @Override
        public void
        onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.d("InterstitialAdsHelper", "onUnityAdsFailedToLoad: ");
            isUnityAdLoaded = false;
            if (listener != null) listener.onAdFailed();
        }
    };

    /**
     * Shared by both Unity show calls; completion reloads the next Unity ad before telling the
     * listener the ad closed.
     */
    private final IUnityAdsShowListener unityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error,
                                          String message) {
            Log.d("InterstitialAdsHelper", "onUnityAdsShowFailure: ");
            isUnityAdLoaded = false;
            if (listener != null) listener.onAdFailed();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.d("InterstitialAdsHelper", "onUnityAdsShowStart: ");
            if (listener != null) listener.onAdShown();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.d("InterstitialAdsHelper", "onUnityAdsShowClick: ");
            // Clears readiness on click, so this ad is not treated as ready again even before
            // completion arrives.
            isUnityAdLoaded = false;
        }

        @Override
        public void onUnityAdsShowComplete(String placementId,
                                           UnityAds.UnityAdsShowCompletionState state) {
            Log.d("InterstitialAdsHelper", "onUnityAdsShowComplete: ");
            // The flag must be false before loadUnityAd runs, because loadUnityAd returns early
            // while it is true.
            isUnityAdLoaded = false;
            loadUnityAd();
            if (listener != null) listener.onAdClosed();
        }
    };


    /**
     * Skips only when an ad is already loaded; there is no in-flight flag, so a second call during
     * a load issues another UnityAds.load.
     */
    private void loadUnityAd() {
        if (isUnityAdLoaded) {
            return;
        }
        UnityAds.load(unityPlacementId, unityLoadListener);
    }

    /**
     * Same checks as showFacebookAd without showing, so the show methods can pick a network before
     * committing.
     */
    private boolean isFacebookAdReady() {
        if (facebookInterstitialAd == null || !facebookInterstitialAd.isAdLoaded())
            return false;
        return !facebookInterstitialAd.isAdInvalidated();
    }

    /**
     * Has three outcomes: a held puzzle ad is shown and the callback later gets true on dismissal
     * or false on show failure; an empty slot starts a load and gets false at once; otherwise
     * false at once. For example, the first call loads and reports false, and a call after the
     * load finishes shows the ad.
     */
    public void showPuzzleInterstitial(
            ResultCallback<Boolean> resultCallback) {
        try {
            if (puzzleAd != null && !isPuzzleShowing
                    && !PreferenceStore.getInstance().isUhdPremium()) {
                // The content callback is attached before show so this showing's dismissal and
                // failure reach this resultCallback.
                puzzleAd.setFullScreenContentCallback(new AdmobInterstitialListener() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        puzzleAd = null;
                        isPuzzleShowing = false;
                        if (resultCallback != null) {
                            resultCallback.onResult(true);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        puzzleAd = null;
                        isPuzzleShowing = false;
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                    }
                });
                puzzleAd.show(ChessActivity.getInstance());
                // Set after show so a second call while the ad is on screen falls to the last
                // branch and reports false.
                isPuzzleShowing = true;
            } else if (!isPuzzleLoading && puzzleAd == null
                    && !PreferenceStore.getInstance().isUhdPremium()) {
                String adUnitId = MyApp.getAppContext().getString(R.string.admob_puzzle_interstitial);
                loadAdmobAd(adUnitId, new InterstitialLoadCallback() {
                    @Override
                    public void onLoaded(InterstitialAd interstitialAd) {
                        isPuzzleLoading = false;
                        isPuzzleShowing = false;
                        puzzleAd = interstitialAd;
                    }

                    @Override
                    public void onFailure(String error) {
                        isPuzzleLoading = false;
                        isPuzzleShowing = false;
                        puzzleAd = null;
                    }
                });
                // Set after loadAdmobAd returns; the load callbacks that reset it arrive later.
                isPuzzleLoading = true;
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
            } else if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        } catch (Exception e) {
            // On an exception the error is logged and resultCallback is not called.
            String err = "loadOrShowPuzzleInterstitial: " + e.getMessage();
            ErrorReporter.getInstance().logError("InterstitialAdsHelper", err);
        }
    }

    /**
     * Destroys the Facebook ad, empties every slot and the listener, and drops the singleton.
     * Unity has no object to release, so only its flag is cleared.
     */
    public void resetInterstitial() {
        admobInterstitialAd = null;
        listener = null;
        puzzleAd = null;
        tourGameOverAd = null;
        onlineGameOverAd = null;
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = null;
        isUnityAdLoaded = false;
        instance = null;
    }

    /**
     * Tries AdMob, then Facebook, then Unity, and returns false without starting any load when
     * none is ready; the listener is left as it was.
     */
    public boolean showInterstitial(Activity activity) {
        Log.d("InterstitialAdsHelper", "showInterstitial: ");
        if (activity == null || activity.isFinishing()
                || PreferenceStore.getInstance().isUhdPremium()) return false;
        if (admobInterstitialAd != null) {
            admobInterstitialAd.show(activity);
            Log.d("InterstitialAdsHelper", "showInterstitial: showing");
            return true;
        } else if (isFacebookAdReady()) {
            return showFacebookAd();
        } else if (isUnityAdLoaded) {
            // Returns true as soon as the show is requested; a later show failure reaches the
            // listener through unityShowListener.
            UnityAds.show(activity, unityPlacementId, new UnityAdsShowOptions(), unityShowListener);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the listener before any check, so it stays in place even when false is returned. When
     * no network has an ad ready it starts new requests and returns false; exceptions are logged
     * and also give false.
     */
    public boolean showInterstitialWithListener(Activity activity, AdListener2 adListener) {
        this.listener = adListener;
        try {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                    && !PreferenceStore.getInstance().isUhdPremium()) {
                if (admobInterstitialAd != null) {
                    admobInterstitialAd.show(activity);
                    return true;
                } else if (isFacebookAdReady()) {
                    return showFacebookAd();
                } else if (isUnityAdLoaded) {//unityAd is next in our sequence
                    UnityAds.show(activity, unityPlacementId, new UnityAdsShowOptions(), unityShowListener);
                    return true;
                } else {
                    requestInterstitialAds(activity);//as we have no ad, we request new ones
                }

            }
        } catch (Exception e) {
            String err = "showInterstitial: " + e.getMessage();
            ErrorReporter.getInstance().logError("InterstitialAdsHelper", err);
        }
        return false;
    }

    /**
     * Callback gets true once the ad is closed, false when none could be shown.
     */
    public boolean showInterstitialWithListener(Activity activity, ResultCallback<Boolean> callback) {
        // Adapts the listener to a ResultCallback: dismissal reports true, failure reports false,
        // and each path clears the listener so later events do not reach this caller.
        boolean shown = showInterstitialWithListener(activity, new AdListener2() {
            @Override
            public void onAdDismissed() {
                clearListener();
                callback.onResult(true);
            }

            @Override
            public void onAdFailed() {
                clearListener();
                callback.onResult(false);
            }
        });
        // When nothing was shown the callback gets false before this method returns, and the
        // listener is cleared.
        if (!shown) {
            clearListener();
            callback.onResult(false);
        }
        return shown;
    }

    /**
     * Shows only an ad already preloaded by loadOnlineGameOverInterstitial and never loads one
     * itself, so an empty slot or unusable activity reports false at once.
     */
    public void showOnlineGameOverInterstitial(Activity activity,
                                               ResultCallback<Boolean> callback) {
        try {
            if (onlineGameOverAd != null && activity != null
                    && !activity.isDestroyed() && !activity.isFinishing()
                    && !PreferenceStore.getInstance().isUhdPremium()) {
                onlineGameOverAd.setFullScreenContentCallback(new AdmobInterstitialListener() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Emptying the slot on dismissal or failure lets the next
                        // loadOnlineGameOverInterstitial refill it, since that method returns
                        // early while the slot is set.
                        onlineGameOverAd = null;
                        if (callback != null) callback.onResult(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        onlineGameOverAd = null;

                        if (callback != null) callback.onResult(false);
                    }
                });
                onlineGameOverAd.show(activity);
            } else if (callback != null) callback.onResult(false);
        } catch (Exception e) {
            String err = "showOnlineInterstitial: " + e.getMessage();
            ErrorReporter.getInstance().logError("InterstitialAdsHelper", err);
        }

    }

    /**
     * Same flow as the online variant, drawing on the slot filled by loadTourGameOverInterstitial.
     */
    public void showTourGameOverInterstitial(Activity activity,
                                             ResultCallback<Boolean> callback) {
        try {
            if (tourGameOverAd != null && activity != null
                    && !activity.isDestroyed() && !activity.isFinishing()
                    && !PreferenceStore.getInstance().isUhdPremium()) {
                tourGameOverAd.setFullScreenContentCallback(new AdmobInterstitialListener() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        tourGameOverAd = null;
                        if (callback != null) callback.onResult(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        tourGameOverAd = null;
                        if (callback != null) callback.onResult(false);
                    }
                });
                tourGameOverAd.show(activity);
            } else if (callback != null) callback.onResult(false);
        } catch (Exception e) {
            String err = "showTourGameOverIntertsitial: " + e.getMessage();
            ErrorReporter.getInstance().logError("InterstitialAdsHelper", err);
        }
    }

    /**
     * Needs a live ChessActivity instance because Facebook ads are bound to an activity; each
     * network is requested only when it is neither loading nor, for Unity, already loaded.
     */
    public void loadInterstitial() {
        if (ChessActivity.getInstance() == null || !adPolicy.canRequestAds()) return;
        if (!isFacebookLoading) {
            loadFacebookAd(ChessActivity.getInstance(), false);
        }
        if (!isAdmobLoading) {
            loadAdmobInterstitial();
        }
        if (!isUnityAdLoaded) {
            loadUnityAd();
        }
    }

    /**
     * Tells the listener a request is starting, then loads each network; the Facebook call does
     * not check isFacebookLoading but still keeps an already valid ad, and AdMob is skipped while
     * an ad is held.
     */
    public void requestInterstitialAds(Activity activity) {
        if (activity == null || activity.isFinishing() || !adPolicy.canRequestAds()) return;
        if (listener != null) listener.onAdRequested();
        if (ChessActivity.getInstance() != null) {
            loadFacebookAd(ChessActivity.getInstance(), false);
        }
        if (ChessActivity.getInstance() != null && admobInterstitialAd == null) {
            loadAdmobInterstitial();
        }
        if (!isUnityAdLoaded) {
            loadUnityAd();
        }
    }

    /**
     * Preloads the online game-over ad; returns early when the slot is full, a request is running
     * or isUhdPremium is true.
     */
    public void loadOnlineGameOverInterstitial() {
        Log.d("InterstitialAdsHelper", "initOrLoadOnlineGameOverIntertsitial: ");

        if (onlineGameOverAd != null || isOnlineGameOverLoading
                || PreferenceStore.getInstance().isUhdPremium()) {
            Log.d("InterstitialAdsHelper", "initOrLoadOnlineIntertsitial: already loaded or loading");
            return;
        }
        try {
            isOnlineGameOverLoading = true;
            String adUnitid = "YOUR_ONLINE_GAME_OVER_AD_UNIT_ID";
            loadAdmobAd(adUnitid, new InterstitialLoadCallback() {
                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    Log.d("InterstitialAdsHelper", "OnlineInterstitial onAdLoaded: ");
                    onlineGameOverAd = interstitialAd;
                    isOnlineGameOverLoading = false;
                }

                @Override
                public void onFailure(String error) {
                    Log.d("InterstitialAdsHelper", "OnlineInterstitial onAdFailedToLoad: ");
                    onlineGameOverAd = null;
                    isOnlineGameOverLoading = false;
                }
            });

        } catch (Exception e) {
            String err = "initOrLoadOnlineIntertsitial: " + e.getMessage();
            ErrorReporter.getInstance().logError("InterstitialAdsHelper", err);
            // Resetting the flag after an exception lets a later call try again.
            isOnlineGameOverLoading = false;
        }

    }

    /**
     * Preloads the tournament game-over ad under the same guards as the online variant.
     */
    public void loadTourGameOverInterstitial() {
        if (tourGameOverAd != null || isTourGameOverLoading
                || PreferenceStore.getInstance().isUhdPremium()) {
            Log.d("InterstitialAdsHelper",
                    "initOrLoadTourGameOverIntertsitial: already loaded or loading");
            return;
        }
        try {
            isTourGameOverLoading = true;
            String adUnitid = "YOUR_TOUR_GAME_OVER_AD_UNIT_ID";
            loadAdmobAd(adUnitid, new InterstitialLoadCallback() {
                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    tourGameOverAd = interstitialAd;
                    isTourGameOverLoading = false;
                }

                @Override
                public void onFailure(String error) {
                    tourGameOverAd = null;
                    isTourGameOverLoading = false;
                }
            });

        } catch (Exception e) {
            String err = "initOrLoadTourGameOverIntertsitial: " + e.getMessage();
            ErrorReporter.getInstance().logError("InterstitialAdsHelper", err);
        }

    }

    /**
     * Requires admobInterstitialAd to be non-null; called once per loaded ad, right after it is
     * stored.
     */
    private void setAdmobFullScreenCallback() {
        admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.i("InterstitialAdsHelper",
                        "setinterstitialFullScreenCallback.onAdDismissedFullScreenContent::");
                // The listener is notified before it is cleared, and the field is nulled before
                // loadAdmobInterstitial so that method's "already held" guard lets the preload
                // start.
                if (null != listener) {
                    listener.onAdClosed();
                }
                admobInterstitialAd = null;

                listener = null;
                // preload the next interstitial
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Reports the failure to the listener without clearing it.
                if (null != listener) {
                    listener.onAdFailed();
                }
                Log.i("InterstitialAdsHelper",
                        "setinterstitialFullScreenCallback.onAdFailedToShowFullScreenContent::" +
                                adError.toString());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("InterstitialAdsHelper", "setinterstitialFullScreenCallback.onAdImpression::");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.i("InterstitialAdsHelper",
                        "setinterstitialFullScreenCallback.onAdShowedFullScreenContent::");
                // Nulling the field as soon as the ad appears means the show methods cannot show
                // the same ad twice and see no AdMob ad while it is on screen.
                admobInterstitialAd = null;
                if (listener != null) {
                    listener.onAdShown();
                }
            }
        });
    }

    /**
     * Drops the current receiver so later events from any network are not delivered to a caller
     * that has finished.
     */
    public void clearListener() {
        this.listener = null;
    }
}
