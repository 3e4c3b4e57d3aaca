/*
 * Holds two values of independent types in public final fields, which cannot be reassigned after
 * construction.
 */
package chess;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        // String concatenation prints a null part as "null", so new Pair<>(1, null) gives "(1,
        // null)".
        return "(" + first + ", " + second + ")";
    }
}
