package gui;

import android.content.Context;

import chess.Move;
import chess.Position;

/** Spoken move announcements; no screen turns them on ("speech_" announce types are never stored), so it stays silent. */
public class VoiceAnnouncer {
    public void initialize(Context context, String language) {
    }

    public void say(Position pos, Move move) {
    }

    public void reset() {
    }

    public void shutdown() {
    }
}
