/*
 * A no-argument callback with no result, run to signal an action.
 */
package callbacks;

public interface ActionCallback {
    void onAction();
}
