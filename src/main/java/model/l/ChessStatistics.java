/*
 * An empty class with only a no-argument constructor; it holds no data.
 */
package model.l;

public class ChessStatistics {
    public ChessStatistics() {
    }
}
