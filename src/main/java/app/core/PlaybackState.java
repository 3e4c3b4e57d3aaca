/*
 * Global playback flags plus a pending Move; reset returns all three to their idle defaults.
 */
package app.core;

import chess.Move;

public class PlaybackState {
    public static boolean isPlaying = false;
    public static boolean isPaused = false;
    public static Move pending = null;

    public static void reset() {
        isPlaying = false;
        isPaused = false;
        pending = null;
    }
}
