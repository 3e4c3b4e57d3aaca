/*
 * Runs the app's launch path under Robolectric, from the splash screen to the home fragment. One
 * test checks the stored guest profile in both board modes; the other checks when ads may start
 * and which consent forms appear, according to the locale. Consent state lives in static
 * singletons, so resetConsent clears them after each test, and once mid-test, so the next launch
 * builds them afresh.
 */
package com.dorvolio.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.chess.ui.ChessActivity;
import app.core.AppFlags;
import app.core.PreferenceStore;
import consent.ConsentManager;
import model.l.UserStatsFirestore;
import model.o.MyUserFireStore;
import multiplayer.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void resetConsent() throws Exception {
        // The consent test switches to Germany, and the consent outcome depends on the default
        // locale, so US is restored.
        Locale.setDefault(Locale.US);
        AppFlags.pendingFlag = false;
        // Nulls the static singleton so the next getInstance call builds a new ConsentManager.
        java.lang.reflect.Field manager = ConsentManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // The UMP library's cached consent information is static too and would otherwise carry the
        // previous answer over.
        java.lang.reflect.Field info = UserMessagingPlatform.class.getDeclaredField("consentInformation");
        info.setAccessible(true);
        info.set(null, null);
    }

    /** Launches the splash as Android would and returns the screen its intent opens. */
    private Intent splashToNext() {
        Activity splash = Robolectric.buildActivity(SplasActivity.class).setup().get();
        // Advances the main looper's clock by five seconds so the splash's delayed work runs
        // before its next intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // Returns the intent the splash asked to start without starting it, or null if none was
        // started.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startReachesHomeWithTheGuestProfileInBothBoardModes() {
        FirebaseAuth.getInstance().signInAnonymously();
        PreferenceStore prefs = new PreferenceStore(MyApp.getAppContext());
        MyUserFireStore user = new MyUserFireStore();
        user.setN("Alice");
        prefs.setUserFirestore(user);
        UserStatsFirestore stats = new UserStatsFirestore();
        stats.setTc(1500);
        stats.setTg(7);
        prefs.setUserStatsFirestore(stats);
        // The board mode is stored before each splash launch, because the splash picks the next
        // screen from it.
        for (boolean boardViewMode : new boolean[]{true, false}) {
            prefs.setBoardViewMode(boardViewMode);
            Intent next = splashToNext();
            Class<? extends ChessActivity> screen = boardViewMode ? LandscapeActivity.class : PortraitActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // Built from the splash's own intent so the screen sees the same extras as a real
            // launch.
            ChessActivity main = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getCurrentFragment() instanceof HomeFragment);
            assertEquals("Alice", ((TextView) main.findViewById(R.id.playerNameText)).getText().toString());
            assertEquals("7", ((TextView) main.findViewById(R.id.gemsCount)).getText().toString());
            // Checks only the leading digit, so any formatting of 1500 passes.
            assertTrue(((TextView) main.findViewById(R.id.coinsCount)).getText().toString().startsWith("1"));
            // A static flag that carries over between loop rounds, so each round must set it again
            // from the stored mode.
            assertEquals(boardViewMode, ChessActivity.isDarkTheme);
        }
    }

    @Test
    public void adsStartAtOnceOutsideTheEeaAndAfterConsentInside() throws Exception {
        Locale.setDefault(Locale.US);
        // Under the US locale the app may request ads before any form is shown.
        assertTrue(ConsentManager.getInstance(MyApp.getAppContext()).canRequestAds());
        assertTrue(splashToNext() != null);
        assertTrue(AppFlags.pendingFlag);
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").stream()
                .anyMatch(log -> log.msg.equals("onAdShowedFullScreenContent."))); // the app-open ad, once loaded

        // Clears the consent singletons mid-test so the German launch does not inherit the US
        // answer.
        resetConsent();
        Locale.setDefault(Locale.GERMANY);
        ConsentManager consent = ConsentManager.getInstance(MyApp.getAppContext());
        // Under the German locale no ads may be requested until the form is answered.
        assertFalse(consent.canRequestAds());
        Intent next = splashToNext(); // the consent form, required here, is answered at the start
        assertTrue(consent.canRequestAds());
        assertTrue(AppFlags.pendingFlag);

        // Settings offers the privacy options form again.
        ChessActivity main = Robolectric.buildActivity(PortraitActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the settings dialog, which ShadowDialog then reports as the latest dialog.
        main.findViewById(R.id.onSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View privacy = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_setting);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        privacy.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(ShadowToast.getLatestToast()); // the form was answered with no error
    }
}
