/*
 * Holds a move as source square, target square and promotion piece code, compares and hashes on
 * all three, and prints coordinate text such as "e7e8q".
 */
package chess;

/** A move from one square (0 = a1 .. 63 = h8) to another; flag is the promotion piece, or 0. */
public class Move {
    public int from;
    public int to;
    public int flag;

    public Move(int from, int to, int flag) {
        this.from = from;
        this.to = to;
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Move)) return false;
        Move m = (Move) o;
        return m.from == from && m.to == to && m.flag == flag;
    }

    @Override
    public int hashCode() {
        // A promotion flag is at most 11, below 16, and from*64+to is unique per square pair, so
        // distinct moves get distinct hashes.
        return (from * 64 + to) * 16 + flag;
    }

    @Override
    public String toString() {
        String s = SquareNames.squareToString(from) + SquareNames.squareToString(to);
        // pieceType minus QUEEN maps queen, rook, bishop and knight to 0..3 in "qrbn". The letter
        // is lowercase for either color.
        return flag == 0 ? s : s + "qrbn".charAt(Position.pieceType(flag) - Position.QUEEN);
    }
}
