/*
 * Drives the home screen under Robolectric to check the settings dialog and the theme dialog
 * against what the app stores in PreferenceStore. Each test starts from emptied preferences, opens
 * a dialog by clicking its home button, and reads the newest dialog through ShadowDialog. Sound is
 * checked by recording plays on the SoundPlayer's own SoundPool. The board-mode switch is checked
 * by following the restart through SplasActivity. Themes are checked by the daily unlock count and
 * by the downloaded background reaching both the home screen and the splash screen.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.confirm;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.startHome;
import static multiplayer.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.PortraitActivity;
import com.dorvolio.king.R;
import com.dorvolio.king.SplasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import app.chess.ui.ChessActivity;
import app.core.PreferenceStore;
import app.core.SoundPlayer;
import multiplayer.TestSupport;

/**
 * Issue 10 from the home screen: settings and board themes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsThemesTest {

    @Before
    public void freshPreferences() throws Exception {
        // Runs before every test, so a sound setting, board mode or theme count left by one test
        // cannot change the next.
        TestSupport.freshPreferences();
    }

    private static SettingsDialog openSettings(ChessActivity activity) {
        activity.findViewById(R.id.onSetting).performClick();
        idle();
        // The newest dialog must be the settings one; if any other dialog were on top, this cast
        // would throw ClassCastException.
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void soundOffSilencesTheSoundPlayer() throws Exception {
        ChessActivity activity = startHome();
        PreferenceStore.getInstance().setSoundOn(true);
        // The pool is private, so it is read by reflection; its Robolectric shadow then records
        // which raw resources were played.
        java.lang.reflect.Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(SoundPlayer.getInstance());
        SoundPlayer.getInstance().playWin();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.chess_player_win));

        tap(openSettings(activity).findViewById(R.id.onSound));
        assertFalse(PreferenceStore.getInstance().isSoundOn());
        // Forgets the first win sound, so the next check sees only what is played after sound was
        // turned off.
        shadowOf(pool).clearPlayed();
        SoundPlayer.getInstance().playWin();
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.chess_player_win));
    }

    @Test
    public void boardModeSwitchRestartsInTheOtherMode() throws Exception {
        PreferenceStore.getInstance().setBoardViewMode(true);
        ChessActivity activity = startHome();
        // With the mode preset to true, tapping "top" must finish this activity and go through the
        // splash screen, which then opens PortraitActivity.
        tap(openSettings(activity).findViewById(R.id.top));
        assertTrue(activity.isFinishing());
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplasActivity.class.getName(), splash.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(SplasActivity.class, splash).setup().get();
        idle();
        assertEquals(PortraitActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aThirdThemeUnlockTheSameDayIsRefused() {
        ChessActivity activity = startHome();
        // Calendar gives 1 to 31 here; storing it as the unlock day makes the count of 2 belong to
        // today.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        PreferenceStore.getInstance().setThemeDownloadDay(today);
        PreferenceStore.getInstance().setThemeDownloadCount(2);
        activity.findViewById(R.id.themeButton).performClick();
        idle();
        // The same lock view is clicked again below; its dialog stays behind each message dialog.
        View lock = ShadowDialog.getLatestDialog().findViewById(R.id.lock3);
        lock.performClick();
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.themedownloadwarning), message.getText().toString());

        // Two unlocks on another day leave today's count to start over.
        PreferenceStore.getInstance().setThemeDownloadDay(today % 28 + 1);
        // The day set just above always differs from today: day 5 gives 6, day 28 gives 1, day 31
        // gives 4, so the stored count belongs to another day.
        lock.performClick();
        idle();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.unlockthememessagetext), message.getText().toString());
        // A count of 2 from another day is cleared rather than refused.
        assertEquals(0, PreferenceStore.getInstance().getThemeDownloadCount());
        // So does one unlock on another day.
        PreferenceStore.getInstance().setThemeDownloadCount(1);
        // One earlier unlock on another day is reset as well, leaving 0.
        lock.performClick();
        idle();
        assertEquals(0, PreferenceStore.getInstance().getThemeDownloadCount());
    }

    @Test
    public void aDownloadedThemeIsAppliedAndItsBackgroundShown() throws Exception {
        PreferenceStore.getInstance().setBoardViewMode(true);
        ChessActivity activity = startHome();
        // No unlocks today, so lock5 opens without the daily warning.
        PreferenceStore.getInstance().setThemeDownloadCount(0);
        activity.findViewById(R.id.themeButton).performClick();
        idle();
        ThemeDialog themes = (ThemeDialog) ShadowDialog.getLatestDialog();
        themes.findViewById(R.id.lock5).performClick();
        idle();
        // Confirms the unlock prompt, which starts fetching the theme's files.
        confirm();
        // Polls up to 50 × 100 ms, about 5 s, running the main looper after each sleep so the
        // finished download can hide the lock.
        for (int i = 0; i < 50 && themes.findViewById(R.id.lock5).getVisibility() != View.GONE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.GONE, themes.findViewById(R.id.lock5).getVisibility());
        assertEquals(1, PreferenceStore.getInstance().getThemeDownloadCount());

        File downloaded = new File(MyApp.getBoardsDirPath(), "board5_bg.jpg");
        // Matching the stub file's length shows the whole background was written into the boards
        // directory.
        assertEquals(new File("stubs/storage/boards/board5_bg.jpg").length(), downloaded.length());

        tap(themes.findViewById(R.id.checkbox5));
        // Ticking the fifth theme stores 5 as the background resource.
        assertEquals(5, PreferenceStore.getInstance().getBgResource());
        // The first child of the content view is the activity's root layout; its background must
        // be a bitmap decoded from the downloaded file.
        View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) root.getBackground()).getBitmap();
        assertEquals(downloaded.getPath(), shadowOf(shown).getCreatedFromPath());

        // A new splash screen reads the same preference, so its background image must come from
        // the same file.
        Activity splash = Robolectric.buildActivity(SplasActivity.class).setup().get();
        Bitmap splashBg = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.backgroundView)).getDrawable()).getBitmap();
        assertEquals(downloaded.getPath(), shadowOf(splashBg).getCreatedFromPath());
    }
}
