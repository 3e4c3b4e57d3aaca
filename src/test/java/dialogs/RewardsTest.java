/*
 * Drives the home screen's reward features under Robolectric: the wheel, the timed coin bonus, a
 * rewarded video, premium status, purchases and the exit dialog. Each test starts from fresh
 * preferences and opens home through TestSupport. It then clicks views, idles the looper and
 * compares coins and gems read from the stored stats before and after. The purchase tests reach
 * the billing listener through reflection, because a completed payment arrives only through that
 * listener.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.dialog;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.startHome;
import static multiplayer.TestSupport.tap;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dorvolio.king.R;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.chess.ui.BaseGooglePlayActivity;
import app.chess.ui.ChessActivity;
import app.core.PreferenceStore;
import app.core.ServerTimeSyncer;
import model.l.UserStatsFirestore;
import model.o.MyUserFireStore;
import multiplayer.TestSupport;

/**
 * Issue 9 from the home screen: the wheel, the timed bonus, a video for gems, premium, the
 * purchase attempt and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    /**
     * Returns {coins, gems}; with no stored stats it returns {0, 0}, so differences still work on
     * a fresh profile.
     */
    static long[] coinsAndGems(ChessActivity activity) {
        UserStatsFirestore stats = activity.getUserPrefs().getUserStatsFirestore();
        return stats == null ? new long[2] : new long[]{stats.getTc(), stats.getTg()};
    }

    @Test
    public void wheelPaysItsSectorAndRefusesASecondFreeSpin() throws Exception {
        ChessActivity activity = startHome();
        // A spin date of 0 makes this first spin the free one.
        activity.getUserPrefs().setFreeWheelSpinDate(0);
        java.lang.reflect.Field field = utils.RandomUtil.class.getDeclaredField("random");
        field.setAccessible(true);
        ((Random) field.get(null)).setSeed(7);
        int degree = new Random(7).nextInt(360);
        // Sectors of 60 degrees: 1 gem, 2000 coins, 2 gems, 1000 coins, 4 gems, 500 coins.
        long[] expected = new long[][]{{0, 1}, {2000, 0}, {0, 2}, {1000, 0}, {0, 4}, {500, 0}}[degree / 60];
        long[] before = coinsAndGems(activity);

        activity.findViewById(R.id.videoAds).performClick();
        idle();
        WheelDialog wheel = (WheelDialog) ShadowDialog.getLatestDialog();
        tap(wheel.findViewById(R.id.btn_play));
        long[] after = coinsAndGems(activity);
        assertEquals(expected[0], after[0] - before[0]);
        assertEquals(expected[1], after[1] - before[1]);
        // Paying the spin opens a reward dialog, which must be the latest one shown.
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof NewRewardDialog);
        tap(reward.findViewById(R.id.btn_next));
        assertFalse(reward.isShowing());

        // Same day: the wheel asks for a video first, and the video alone pays nothing.
        activity.findViewById(R.id.videoAds).performClick();
        idle();
        WheelDialog second = (WheelDialog) ShadowDialog.getLatestDialog();
        // On the same day the wheel shows the video icon, meaning a second spin needs a video.
        assertEquals(View.VISIBLE, second.findViewById(R.id.videoAdIcon).getVisibility());
        tap(second.findViewById(R.id.btn_play));
        assertEquals(after[0], coinsAndGems(activity)[0]);
        assertEquals(after[1], coinsAndGems(activity)[1]);
        // After the video the button reads "play" again and no coins or gems were added.
        assertEquals(activity.getString(R.string.play), ((TextView) second.findViewById(R.id.btn_play)).getText().toString());
    }

    @Test
    public void timedBonusPaysOnlyWhenDue() throws Exception {
        ChessActivity activity = startHome();
        long coins = coinsAndGems(activity)[0];
        activity.findViewById(R.id.schedulePoint_imgView).performClick();
        idle();
        DialogFragment dialog = dialog(activity, "SchedulePointDialog");
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.collectCoins).getVisibility());
        dialog.dismiss();

        // 19 hours later the 15-18 hour countdown is over.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("schedulepointprefname", Context.MODE_PRIVATE);
        // Moves the stored countdown start 19 hours back, past the longest 18-hour wait; the file
        // and key must match what the dialog reads.
        prefs.edit().putLong("schedulepointstarttimkey", prefs.getLong("schedulepointstarttimkey", 0) - TimeUnit.HOURS.toMillis(19)).apply();
        activity.findViewById(R.id.schedulePoint_imgView).performClick();
        idle();
        View collect = dialog(activity, "SchedulePointDialog").requireView().findViewById(R.id.collectCoins);
        assertEquals(View.VISIBLE, collect.getVisibility());
        tap(collect);
        long paid = coinsAndGems(activity)[0] - coins;
        // The payout is a whole thousand from 2000 to 5000.
        assertTrue(paid >= 2000 && paid <= 5000 && paid % 1000 == 0);

        // Collected once: the next 15-18 hour cycle counts down instead of paying again.
        activity.findViewById(R.id.schedulePoint_imgView).performClick();
        idle();
        View again = dialog(activity, "SchedulePointDialog").requireView();
        assertEquals(View.GONE, again.findViewById(R.id.collectCoins).getVisibility());
        // The hour may read 14, because a 15-hour cycle that has started shows 14:59:xx after its
        // first second.
        assertTrue(((TextView) again.findViewById(R.id.timer)).getText().toString().matches("1[4-8]:\\d\\d:\\d\\d"));
    }

    @Test
    public void rewardedVideoPaysGems() {
        ChessActivity activity = startHome();
        long gems = coinsAndGems(activity)[1];
        activity.findViewById(R.id.addGemsButton).performClick();
        idle();
        // Each rewarded video adds exactly two gems.
        assertEquals(gems + 2, coinsAndGems(activity)[1]);
    }

    @Test
    public void premiumFollowsPurchaseTimesAndServerTime() {
        ChessActivity activity = startHome();
        // The premium check uses server time, so the window is built around it rather than around
        // the device clock.
        long now = ServerTimeSyncer.getInstance().getServerTime();
        MyUserFireStore user = new MyUserFireStore();
        user.isV = true;
        // With pt one second before now and pet 100 seconds after, now lies inside the window and
        // isV is true.
        user.pt = now - 1000;
        user.pet = now + 100000;
        activity.applyUserStore(user);
        assertTrue(PreferenceStore.getInstance().isUhdPremium());

        // Moving pet 500 ms before now ends the window, so premium must turn off.
        user.pet = now - 500;
        activity.applyUserStore(user);
        assertFalse(PreferenceStore.getInstance().isUhdPremium());
    }

    /** Home's remove-ads button, then the plan's buy button. */
    private static ChessActivity buy(int plan) {
        ChessActivity activity = startHome();
        activity.findViewById(R.id.removeAd).performClick();
        idle();
        dialog(activity, "RemoveAdDialog").requireView().findViewById(plan).performClick();
        idle();
        return activity;
    }

    @Test
    public void purchaseAttemptLeavesTheUserUnpaid() {
        // No payment completes here, so the user stays unpaid and no phone dialog appears.
        ChessActivity activity = buy(R.id.weeklyBtn);
        assertFalse(PreferenceStore.getInstance().isUhdPremium());
        assertFalse(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhoneNumberDialog));
    }

    /** Play hands a completed payment to the app's own purchases listener; the stand-in never does. */
    @Test
    public void aPaidPurchaseReachesTheServerAndAsksForThePhone() throws Exception {
        ChessActivity activity = buy(R.id.monthlyBtn);
        long now = System.currentTimeMillis();
        // The order id and token include the current time so each run builds a distinct purchase.
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.0000-0000-0000-" + now)
                .put("productIds", new JSONArray().put("premium_monthly"))
                .put("purchaseTime", now)
                .put("purchaseToken", "token-" + now)
                .put("autoRenewing", true)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED);
        // Reads the private billingManager field and calls its purchases listener with an OK
        // result, as a completed payment would.
        Field billingManager = BaseGooglePlayActivity.class.getDeclaredField("billingManager");
        billingManager.setAccessible(true);
        ((PurchasesUpdatedListener) billingManager.get(activity)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(json.toString(), "")));
        idle();
        MyUserFireStore profile = activity.getUserPrefs().getUserFirestore();
        // A monthly plan spans 30 days: 30*24*60*60*1000 = 2,592,000,000 ms between pt and pet.
        assertEquals(30L * 24 * 60 * 60 * 1000, profile.pet - profile.pt);
        assertTrue(PreferenceStore.getInstance().isUhdPremium());
        // A paid purchase asks the user for a phone number.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhoneNumberDialog));
    }

    @Test
    @Config(qualifiers = "land")
    public void exitDialogStaysOrExits() throws Exception {
        ChessActivity activity = startHome();
        // Back on home shows the exit dialog instead of finishing.
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameExitDialog);
        // The ad template's first child must be a native ad view, which shows that an ad loaded.
        assertTrue(((ViewGroup) dialog.findViewById(R.id.my_template)).getChildAt(0) instanceof NativeAdView); // the loaded ad
        tap(dialog.findViewById(R.id.exitNo));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        // A second back press opens a new dialog, and choosing exit finishes the activity.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exitYes));
        assertTrue(activity.isFinishing());
    }
}
