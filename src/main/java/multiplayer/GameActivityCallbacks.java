package multiplayer;

import app.chess.ui.ConfirmCallback;
import model.l.UserRecentInfo;

/**
 * What the online game screens ask of their host activity.
 */
public interface GameActivityCallbacks {

    void showConfirmDialog(ConfirmCallback callback, int messageId);

    void onWinStreak(int streak);

    void onMilestoneReached();

    void onRecentUserMatched(UserRecentInfo info);

    void onWinRecorded();
}
