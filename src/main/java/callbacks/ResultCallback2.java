package callbacks;

/**
 * Delivers a looked-up value; callers may implement onReceived or call onResult.
 */
public interface ResultCallback2<T> {
    void onReceived(T t);

    default void onResult(T t) {
        onReceived(t);
    }
}
