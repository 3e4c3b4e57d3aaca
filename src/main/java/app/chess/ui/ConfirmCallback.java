package app.chess.ui;

/**
 * Answer of a yes/no dialog: confirm (exit, play) or cancel (stay).
 */
public interface ConfirmCallback {
    void onConfirm();

    default void onCancel() {
    }
}
