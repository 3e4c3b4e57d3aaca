/*
 * Lazily created singleton that plays the default notification sound through one static
 * MediaPlayer. play first calls stopSound, which stops and releases the current player, and then
 * creates a new one. The completion listener releases a finished player and clears the field only
 * if no newer player has replaced it.
 */
package app.core;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

import com.dorvolio.king.MyApp;

public class TourCallSoundPlayer {

    private static TourCallSoundPlayer instance;
    private static MediaPlayer player;

    public static TourCallSoundPlayer getInstance() {
        if (instance == null) {
            instance = new TourCallSoundPlayer();
        }
        return instance;
    }

    private TourCallSoundPlayer() {
    }

    public void stopSound() {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            Log.d("TourCallNotificationSou", "stopSound: " + e.getMessage());
        }
    }

    /**
     * Plays the device's notification sound once, stopping a sound still playing. Failures are
     * logged and swallowed, like stopSound.
     */
    public void play() {
        try {
            stopSound();
            // MediaPlayer.create returns null when the sound cannot be prepared; the
            // NullPointerException on the next line then lands in the catch and is only logged.
            player = MediaPlayer.create(MyApp.getAppContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    if (player == mp) {
                        player = null;
                    }
                }
            });
            player.start();
        } catch (Exception e) {
            Log.d("TourCallNotificationSou", "play: " + e.getMessage());
        }
    }
}
