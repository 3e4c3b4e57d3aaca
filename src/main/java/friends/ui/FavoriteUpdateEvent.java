package friends.ui;

import model.l.UserRecentInfo;

/**
 * Posted on the EventBus when a favourite entry was added or its status changed.
 */
public class FavoriteUpdateEvent {
    private final UserRecentInfo info;

    public FavoriteUpdateEvent(UserRecentInfo info) {
        this.info = info;
    }
}
