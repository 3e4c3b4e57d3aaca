package chess;

public class PieceUtil {
    /** True for a white piece. */
    public static boolean colorOf(int piece) {
        return piece >= Position.WKING && piece <= Position.WPAWN;
    }
}
