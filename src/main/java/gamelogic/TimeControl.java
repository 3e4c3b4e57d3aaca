package gamelogic;

/** A time control: timeMs for movesPerSession moves, plus incMs per move; 0 ms means none. */
public class TimeControl {
    int timeMs;
    int movesPerSession;
    int incMs;

    public void setTimeControl(int timeMs, int movesPerSession, int incMs) {
        this.timeMs = timeMs;
        this.movesPerSession = movesPerSession;
        this.incMs = incMs;
    }

    /** The computer's thinking time for one move. */
    int moveTimeMs() {
        return timeMs <= 0 ? 1000 : timeMs / Math.max(movesPerSession, 1) + incMs;
    }
}
