/*
 * Plays the game's short sound effects through one shared SoundPool held by a lazily created
 * singleton. loadSoundsIfNeeded queues six raw resources and keeps their sample IDs, and each play
 * method checks the sound setting in PreferenceStore before starting a stream for its ID. The load
 * callback sets the flag that guards reloading. destroy releases the pool and drops the singleton,
 * so the next getInstance builds a fresh player that has to be loaded again.
 */
package app.core;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;

public class SoundPlayer {
    private static SoundPlayer instance;
    /**
     * Sample IDs from SoundPool.load; they stay 0 until loadSounds runs, so a play call before
     * that passes ID 0.
     */
    private int checkSoundId;
    private int clickSoundId;
    private int winSoundId;
    private int warningSoundId;
    private int coinSoundId;
    private int wheelSoundId;
    private SoundPool soundPool;
    /**
     * Set by the load callback and never reset on this instance; only a new instance after destroy
     * starts at false again.
     */
    private boolean loaded = false;

    public interface LoadListener{
        void onLoaded();
    }

    private LoadListener loadListener;
    private SoundPlayer() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most five streams play at once across all six sounds.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(5)
                .build();

        soundPool.setOnLoadCompleteListener(this::onSoundLoaded);
    }

    /**
     * With the field nulled, a later play on this instance throws inside playSound's try and
     * returns 0 instead of using the released pool.
     */
    private void release() {
        try {
            soundPool.release();
            soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SoundPlayer getInstance() {
        if (instance != null) return instance;
        return instance = new SoundPlayer();
    }

    /**
     * The library passes the sample ID as i and the load status as j; loaded is set whatever j
     * holds, so isLoaded turns true after the first of the six samples reports, not after all of
     * them.
     */
    private void onSoundLoaded(SoundPool soundPool, int i, int j) {
        loaded = true;
        Log.i("sounload", " i:" + i + " j:" + j);
        if (loadListener != null) loadListener.onLoaded();
    }

    private void loadSounds() {
        winSoundId = soundPool.load(MyApp.getAppContext(), R.raw.chess_player_win, 1);
        clickSoundId = soundPool.load(MyApp.getAppContext(), R.raw.btn_click, 1);
        warningSoundId = soundPool.load(MyApp.getAppContext(), R.raw.colock_warning, 1);
        checkSoundId = soundPool.load(MyApp.getAppContext(), R.raw.check_chess, 1);
        coinSoundId = soundPool.load(MyApp.getAppContext(), R.raw.coin_anim, 1);
        wheelSoundId = soundPool.load(MyApp.getAppContext(), R.raw.wheel_spin, 1);
    }

    /**
     * Returns the stream ID from SoundPool.play, or 0 when play throws; a loopCount of 0 plays the
     * sound once.
     */
    private int playSound(int id, int loopCount) {
        int ans;
        try {
            ans = soundPool.play(
                    id,          // sound ID
                    1.0f,        // left volume
                    1.0f,        // right volume
                    1,           // priority
                    loopCount,   // loop
                    1.0f         // playback rate (1.0 = normal speed)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ans = 0;
        }
        return ans;
    }

    private int playSoundWithVolume(int id, int loopCount, float volume) {
        int ans;
        try {
            ans = soundPool.play(
                    id,          // sound ID
                    volume,        // left volume
                    volume,        // right volume
                    1,           // priority
                    loopCount,   // loop
                    1.0f         // playback rate (1.0 = normal speed)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ans = 0;
        }
        return ans;
    }

    public void playCheck() {
        if (PreferenceStore.getInstance().isSoundOn()) {
            playSound(checkSoundId, 0);
        }
    }

    public void destroy() {
        release();
        instance = null;
    }

    /**
     * The check only sees loads the callback has already reported, so a second call before any
     * sample finishes queues all six again.
     */
    public void loadSoundsIfNeeded() {
        if (isLoaded()) return;
        loadSounds();
    }

    /**
     * The click plays at 0.4 of full volume on both channels, while the other effects use 1.0.
     */
    public void playClick() {
        if (PreferenceStore.getInstance().isSoundOn())
            playSoundWithVolume(clickSoundId, 0, 0.4f);
    }

    public void playCoin() {
        if (PreferenceStore.getInstance().isSoundOn())
            playSound(coinSoundId, 0);
    }

    public void playWin() {
        if (PreferenceStore.getInstance().isSoundOn())
            playSound(winSoundId, 0);
    }

    public void playWarning() {
        if (PreferenceStore.getInstance().isSoundOn())
            playSound(warningSoundId, 0);
    }

    public void playWheel() {
        if (PreferenceStore.getInstance().isSoundOn())
            playSound(wheelSoundId, 0);
    }


    public boolean isLoaded() {
        return loaded;
    }
}
