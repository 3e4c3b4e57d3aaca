/*
 * Shows a full-screen splash while it sets up ad consent and the ad SDKs, then opens the landscape
 * or portrait game screen. onCreate starts a countdown timer and, in the EEA, a consent request.
 * The timer's onFinish navigates if ads may be requested, and the consent callback navigates if
 * the timer has already run out; onResume retries if the activity was paused when time ran out. Ad
 * SDKs are started at most once per instance, guarded by adsInitStarted and the shared
 * AppFlags.pendingFlag. Extras from the launching intent are passed on to the next screen.
 */
package com.dorvolio.king;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;

import app.core.AppFlags;
import app.core.ErrorReporter;
import app.core.PreferenceStore;
import app.core.ThemeFiles;
import app.core.TourCallSoundPlayer;
import app.databinding.SplashActivityBinding;

import ads.InterstitialAdsHelper;

import consent.ConsentManager;

import dialogs.SettingsDialog;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import privacy.ConsentStatusSource;

public class SplasActivity extends AppCompatActivity {

    private static final String TAG = "SplasActivity";
    /**
     * Splash length in milliseconds; onCreate cuts it to 1000 when the launch intent carries a
     * notification-related key. Because the field is static, the shorter value carries over to
     * later instances in the same process, since nothing here sets it back to 4000.
     */
    private static long splashDurationMs = 4000;
    PreferenceStore prefs;

    FirebaseAnalytics analytics;
    SplashActivityBinding binding;
    /**
     * Set in onResume and cleared in onPause, so startNextActivity launches only while this
     * activity is in the foreground.
     */
    private boolean isResumed = false;
    /**
     * Set by the first initializeAds call, so repeated calls from onCreate and the consent
     * callback start the SDKs only once per instance.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);
    /**
     * Starts at 1, not 0, so onResume and the consent callback do not navigate before the timer
     * has run; onFinish sets it to 0.
     */
    private long secondsLeft = 1;
    /**
     * Once a consent form error is seen, ads are initialised anyway on this and later consent
     * callbacks.
     */
    private boolean hadConsentError;
    private ConsentManager consentInfo;
    private CountDownTimer splashTimer;

    /**
     * Cancels any earlier timer before making a new one, so only one countdown can reach onFinish.
     */
    private void startSplashTimer() {
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        splashTimer = new CountDownTimer(splashDurationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: with 3500 ms left, toSeconds gives 3 and secondsLeft becomes 4, so it
                // stays at least 1 until onFinish.
                secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: ");
                secondsLeft = 0;
                binding.progressBar.setVisibility(View.GONE);
                // Without consent to request ads, navigation is left to onConsentUpdated, which
                // moves on once it sees secondsLeft at 0.
                if (consentInfo.canRequestAds()) {
                    startNextActivity();
                }
            }
        };
        splashTimer.start();
    }

    private void initializeAds() {
        // pendingFlag is static and is set by onAdsInitialized, so a later splash instance skips
        // SDK setup once the Mobile Ads SDK has reported in.
        if (adsInitStarted.getAndSet(true) || AppFlags.pendingFlag) {
            return;
        }
        MobileAds.initialize(this, SplasActivity::onAdsInitialized);
        AudienceNetworkAds.initialize(this);
        UnityAds.initialize(this, getString(R.string.unityGameId), false);
        ((MyApp) getApplication()).attachToActivity(this);
    }

    /**
     * Completion callback for MobileAds.initialize: it marks ads as initialised app-wide, logs
     * each adapter's description and latency, then preloads the online game-over interstitial.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(TAG, "initializeMobileAdsSdk: ");
        AppFlags.pendingFlag = true;
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            Log.d(TAG,
                    String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
        }
        InterstitialAdsHelper.getInstance().loadOnlineGameOverInterstitial();
    }

    /**
     * Observer for the consent status LiveData; it copies the value into AppFlags.updatedFlag
     * unless the activity is going away.
     */
    private void applyGdprFlag(Boolean value) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AppFlags.updatedFlag = (value);
    }

    /**
     * Runs when the consent request completes. A form error is logged and reported, and ads still
     * start. If the timer has already finished, navigation happens here, because onFinish skipped
     * it.
     */
    private void onConsentUpdated(com.google.android.ump.FormError error) {
        if (error != null) {
            hadConsentError = true;
            String message = String.format("%s: %s", error.getErrorCode(), error.getMessage());
            Log.w(TAG, message);
            ErrorReporter.getInstance().logError(TAG, message);
        }
        if (consentInfo.canRequestAds() || hadConsentError) {
            initializeAds();
        }
        if (secondsLeft <= 0) {
            startNextActivity();
        }
    }

    private void logEvent(String name, String desc) {
        Bundle bundle = new Bundle();
        bundle.putString("eventDesc", desc);
        analytics.logEvent(name, bundle);
    }

    /**
     * Loads the chosen background theme's board image (when true) or square image (when false)
     * from the boards directory into the background view, and does nothing before binding exists.
     * decodeFile returns null rather than throwing when a file is missing or cannot be decoded.
     */
    public void resetBackground(boolean isBoardTheme) {
        Log.d(TAG, "resetBackground: " + isBoardTheme);
        if (binding != null) {
            ThemeFiles backgroundThemes = SettingsDialog.boardThemeFor(prefs.getBgResource());
            String backgroundPath;
            if (isBoardTheme) {
                backgroundPath = backgroundThemes.getBoardFile();
            } else
                backgroundPath = backgroundThemes.getSquareFile();
            Log.d(TAG, "resetBackground: inside:" + backgroundPath);
            try {
                Bitmap bgBitmap = BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + backgroundPath);
                binding.backgroundView.setImageBitmap(bgBitmap);
            } catch (Exception ex) {
                String errorMsg = "Splas.resetBackground: " + ex.getMessage();
                ErrorReporter.getInstance().logError(TAG, errorMsg);
            }
        }
    }

    /**
     * Called from onFinish, onConsentUpdated and onResume. The guards turn early or background
     * calls into no-ops, and onResume retries once secondsLeft has reached 0.
     */
    public void startNextActivity() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (!isResumed) {
            return;
        }
        Intent mainActivity;
        // Board view mode selects the landscape screen; otherwise the portrait screen is used.
        if (PreferenceStore.getInstance().isBoardViewMode()) {
            mainActivity = new Intent(SplasActivity.this, LandscapeActivity.class);
        } else {
            mainActivity = new Intent(SplasActivity.this, PortraitActivity.class);
        }
        Intent intent1 = getIntent();
        if (intent1 != null) {
            Log.d(TAG, "startNewActivity: intent1!=null");
            Bundle b = intent1.getExtras();
            if (b != null) {
                for (String key : b.keySet()) {
                }
            } else {
                Log.d(TAG, "startNewActivity: " + "b is null");
            }
        }
        // Copies all extras of the launching intent, such as notification data, onto the next
        // screen's intent.
        mainActivity.putExtras(getIntent());
        // CLEAR_TOP closes activities above an existing instance of the target instead of stacking
        // a new one, and finish() keeps the splash out of the back stack.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set. Injection then fills
        // prefs before super.onCreate and before the later prefs reads.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((MyApp) getApplication()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        TourCallSoundPlayer.getInstance().stopSound();

        analytics = FirebaseAnalytics.getInstance(this);
        binding = SplashActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Bound to this activity's lifecycle, so the observer is removed when the activity is
        // destroyed.
        ConsentStatusSource.getInstance().getConsentStatus()
                .observe(this, this::applyGdprFlag);
        resetBackground(PreferenceStore.getInstance().isBoardViewMode());
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // A launch carrying any of these notification-related extras gets a 1-second splash
            // instead of the default.
            if (bundle.containsKey("notificationtype") ||
                    bundle.containsKey("accept")
                    || bundle.containsKey("denied")
                    || bundle.containsKey("adnc")) {
                splashDurationMs = 1000;
            }
        }
        // The timer starts before the consent request, so the splash length does not wait on the
        // consent flow.
        startSplashTimer();
        consentInfo = ConsentManager.getInstance(this);
        // Outside the EEA no consent is needed: ads start at once, and onFinish alone decides
        // navigation.
        if (consentInfo.isInEea()) {
            // reset() runs before requestConsent. If canRequestAds is already true, the SDKs start
            // without waiting for onConsentUpdated.
            consentInfo.reset();
            consentInfo.requestConsent(this, this::onConsentUpdated);
            if (consentInfo.canRequestAds()) {
                initializeAds();
            }
        } else {
            initializeAds();
        }
        // Logs an analytics event described as newuser for first-time users.
        if (prefs.isFirstTimeUser()) {
            logEvent("Splas1stTimeUser", "newuser");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        Log.d(TAG, "onPause: " + isResumed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        Log.d(TAG, "onResume: " + isResumed);
        // Covers the timer finishing while the activity was paused: navigation was blocked then,
        // so it happens on return.
        if (secondsLeft <= 0) {
            startNextActivity();
        }
    }


}
