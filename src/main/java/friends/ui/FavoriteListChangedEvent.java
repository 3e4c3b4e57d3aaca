package friends.ui;

/**
 * Posted on the EventBus when an entry left the favourite or friend list.
 */
public class FavoriteListChangedEvent {
    private final int change;

    public FavoriteListChangedEvent(int change) {
        this.change = change;
    }
}
