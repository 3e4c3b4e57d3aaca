package app.core;

import android.media.MediaPlayer;
import android.util.Log;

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

    /**
     * Any exception from stop or release is logged and swallowed.
     */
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
}
