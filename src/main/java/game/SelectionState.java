/*
 * Holds one public flag, active, which starts false and has no other logic.
 */
package game;

public class SelectionState {
    public boolean active;
}
