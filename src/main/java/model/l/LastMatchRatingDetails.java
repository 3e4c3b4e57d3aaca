package model.l;

/**
 * The ratings a started match was played at (own and opponent's), whether the result has been
 * applied to them, and the game mode; stored as JSON in the preferences.
 */
public class LastMatchRatingDetails {
    private float myRating;
    private float opponentRating;
    private boolean updated;
    private int gameMode;

    public LastMatchRatingDetails() {
    }

    public LastMatchRatingDetails(float myRating, float opponentRating, boolean updated, int gameMode) {
        this.myRating = myRating;
        this.opponentRating = opponentRating;
        this.updated = updated;
        this.gameMode = gameMode;
    }
}
