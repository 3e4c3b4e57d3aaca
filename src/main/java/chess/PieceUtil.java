package chess;

public class PieceUtil {
    /** True for a white piece. */
    public static boolean colorOf(int piece) {
        return Position.pieceColor(piece) == 0;
    }
}
