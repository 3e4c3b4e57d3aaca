package gui;

/** Who plays: 1 human white against the computer, 2 human black, 3 two humans, 4 analysis, other values two computers. */
public class PlayerMode {
    private final int mode;

    public PlayerMode(int mode) {
        this.mode = mode;
    }

    public boolean analysisMode() {
        return mode == 4;
    }

    public boolean playerWhite() {
        return mode == 1 || mode == 3 || mode == 4;
    }

    public boolean playerBlack() {
        return mode == 2 || mode == 3 || mode == 4;
    }

    public boolean clocksActive() {
        return mode == 1 || mode == 2;
    }
}
