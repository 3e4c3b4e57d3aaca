/*
 * Generates moves on a Position by scanning all 64 squares for pieces of the side to move and
 * adding steps, slides, castling and pawn pushes and captures. generate then keeps only the moves
 * after which the mover's king is not attacked. It tests each move with makeMove and unMakeMove on
 * the caller's own position, which ends as it began. isAttacked looks outward from the target
 * square for each kind of enemy piece, and castling uses it for the squares the king crosses.
 * Squares are row*8+col, and every bound is checked on column and row separately, so no move wraps
 * across a board edge.
 */
package chess;

import java.util.ArrayList;

/** Move generation: legal moves with castling, en passant and promotion, and attack tests. */
public class MoveGenerator {
    /**
     * Offsets are {column, row} pairs. These moves are symmetric, so the same tables serve both
     * move generation and the attack tests.
     */
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    private static final int[][] BISHOP = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    /** The legal moves of the side to move. */
    public ArrayList<Move> generate(Position pos) {
        ArrayList<Move> moves = pseudoLegalMoves(pos);
        ArrayList<Move> legal = new ArrayList<>(moves.size());
        // One Undo is reused for every move, since each unMakeMove runs before the next makeMove.
        Position.Undo u = new Position.Undo();
        for (Move m : moves) {
            pos.makeMove(m, u);
            // makeMove has flipped the side to move, so !whiteMove is the side that just moved and
            // whiteMove is the attacker.
            if (!isAttacked(pos, pos.getKingSquare(!pos.whiteMove), pos.whiteMove)) legal.add(m);
            pos.unMakeMove(m, u);
        }
        return legal;
    }

    /** Moves that obey the piece rules but may leave the own king in check. */
    public static ArrayList<Move> pseudoLegalMoves(Position pos) {
        ArrayList<Move> moves = new ArrayList<>(48);
        for (int sq = 0; sq < 64; sq++) {
            if (!own(pos, sq)) continue;
            switch (Position.pieceType(pos.board[sq])) {
                case Position.KING:
                    addSteps(pos, sq, KING, moves);
                    addCastling(pos, sq, moves);
                    break;
                case Position.QUEEN:
                    addSlides(pos, sq, ROOK, moves);
                    addSlides(pos, sq, BISHOP, moves);
                    break;
                case Position.ROOK:
                    addSlides(pos, sq, ROOK, moves);
                    break;
                case Position.BISHOP:
                    addSlides(pos, sq, BISHOP, moves);
                    break;
                case Position.KNIGHT:
                    addSteps(pos, sq, KNIGHT, moves);
                    break;
                // Only pawns reach here, because own has already skipped empty squares.
                default:
                    addPawnMoves(pos, sq, moves);
            }
        }
        return moves;
    }

    private static boolean own(Position pos, int sq) {
        int p = pos.board[sq];
        // Color 0 is white. An empty square has color -1 and so counts as not own, which lets
        // steps and slides land on both empty and enemy squares.
        return p != Position.EMPTY && Position.pieceColor(p) == (pos.whiteMove ? 0 : 1);
    }

    private static void addSteps(Position pos, int sq, int[][] dirs, ArrayList<Move> moves) {
        int col = sq % 8, row = sq / 8;
        for (int[] d : dirs) {
            int c = col + d[0], r = row + d[1];
            if (c < 0 || c > 7 || r < 0 || r > 7) continue;
            int to = r * 8 + c;
            if (!own(pos, to)) moves.add(new Move(sq, to, 0));
        }
    }

    private static void addSlides(Position pos, int sq, int[][] dirs, ArrayList<Move> moves) {
        for (int[] d : dirs) {
            int c = sq % 8 + d[0], r = sq / 8 + d[1];
            for (; c >= 0 && c <= 7 && r >= 0 && r <= 7; c += d[0], r += d[1]) {
                int to = r * 8 + c;
                // An own piece blocks the ray before its square. An enemy piece is added as a
                // capture and then ends the ray.
                if (own(pos, to)) break;
                moves.add(new Move(sq, to, 0));
                if (pos.board[to] != Position.EMPTY) break;
            }
        }
    }

    private static void addCastling(Position pos, int sq, ArrayList<Move> moves) {
        boolean white = pos.whiteMove;
        int home = white ? 4 : 60;
        // Only a king on its starting square (e1 = 4, e8 = 60) is considered for castling.
        if (sq != home) return;
        int rook = white ? Position.WROOK : Position.BROOK;
        int b[] = pos.board;
        // Short castling needs the right bit, empty f and g squares, the own rook on the h corner,
        // and no attack on the king's square or the two squares it crosses. For white that means
        // squares 5 and 6 empty, a rook on 7, and squares 4, 5 and 6 safe.
        if ((pos.castleMask & (white ? Position.W_SHORT : Position.B_SHORT)) != 0 && b[home + 1] == 0 && b[home + 2] == 0
                && b[home + 3] == rook && !isAttacked(pos, home, !white) && !isAttacked(pos, home + 1, !white)
                && !isAttacked(pos, home + 2, !white)) {
            moves.add(new Move(home, home + 2, 0));
        }
        // Long castling also needs the b square (home - 3) to be empty, but only home, home - 1
        // and home - 2 are tested for attack.
        if ((pos.castleMask & (white ? Position.W_LONG : Position.B_LONG)) != 0 && b[home - 1] == 0 && b[home - 2] == 0
                && b[home - 3] == 0 && b[home - 4] == rook && !isAttacked(pos, home, !white)
                && !isAttacked(pos, home - 1, !white) && !isAttacked(pos, home - 2, !white)) {
            moves.add(new Move(home, home - 2, 0));
        }
    }

    private static void addPawnMoves(Position pos, int sq, ArrayList<Move> moves) {
        boolean white = pos.whiteMove;
        int dir = white ? 8 : -8;
        int row = sq / 8, col = sq % 8;
        int to = sq + dir;
        // A pawn on the last row has no square ahead, so the method returns before indexing
        // outside the board.
        if (to < 0 || to >= 64) return;
        if (pos.board[to] == Position.EMPTY) {
            addPawnMove(sq, to, white, moves);
            // A double step needs the pawn on its starting row index (1 for white, 6 for black)
            // and both squares ahead empty. For example, white goes from 12 to 28.
            if (row == (white ? 1 : 6) && pos.board[to + dir] == Position.EMPTY) moves.add(new Move(sq, to + dir, 0));
        }
        for (int dc = -1; dc <= 1; dc += 2) {
            // The column test stops a diagonal from a or h file from wrapping onto the other side
            // of the board.
            if (col + dc < 0 || col + dc > 7) continue;
            int t = to + dc;
            int p = pos.board[t];
            // A diagonal is added if it holds an enemy piece or if it is the en passant square,
            // which is empty. makeMove then removes the pawn that passed.
            if ((p != Position.EMPTY && !own(pos, t)) || t == pos.epSquare) addPawnMove(sq, t, white, moves);
        }
    }

    private static void addPawnMove(int from, int to, boolean white, ArrayList<Move> moves) {
        // A pawn reaching row 7 or row 0 yields four moves, one for each type from QUEEN to
        // KNIGHT, each colored for the mover.
        if (to >= 56 || to < 8) {
            for (int type = Position.QUEEN; type <= Position.KNIGHT; type++) {
                moves.add(new Move(from, to, Position.makePiece(type, white)));
            }
        } else {
            moves.add(new Move(from, to, 0));
        }
    }

    /** Whether the side given by byWhite attacks the square. */
    public static boolean isAttacked(Position pos, int sq, boolean byWhite) {
        int col = sq % 8, row = sq / 8;
        int[] b = pos.board;
        // An attacking pawn stands one row behind the square from its own side: below it for
        // white, above it for black.
        int pawnRow = row + (byWhite ? -1 : 1);
        if (pawnRow >= 0 && pawnRow <= 7) {
            int pawn = byWhite ? Position.WPAWN : Position.BPAWN;
            if (col > 0 && b[pawnRow * 8 + col - 1] == pawn) return true;
            if (col < 7 && b[pawnRow * 8 + col + 1] == pawn) return true;
        }
        if (stepAttack(b, col, row, KNIGHT, byWhite ? Position.WKNIGHT : Position.BKNIGHT)) return true;
        if (stepAttack(b, col, row, KING, byWhite ? Position.WKING : Position.BKING)) return true;
        int queen = byWhite ? Position.WQUEEN : Position.BQUEEN;
        // Rook directions find rooks or queens, and bishop directions find bishops or queens. The
        // first non-empty square on a ray ends that ray.
        return slideAttack(b, col, row, ROOK, byWhite ? Position.WROOK : Position.BROOK, queen)
                || slideAttack(b, col, row, BISHOP, byWhite ? Position.WBISHOP : Position.BBISHOP, queen);
    }

    private static boolean stepAttack(int[] b, int col, int row, int[][] dirs, int piece) {
        for (int[] d : dirs) {
            int c = col + d[0], r = row + d[1];
            if (c >= 0 && c <= 7 && r >= 0 && r <= 7 && b[r * 8 + c] == piece) return true;
        }
        return false;
    }

    private static boolean slideAttack(int[] b, int col, int row, int[][] dirs, int piece, int queen) {
        for (int[] d : dirs) {
            for (int c = col + d[0], r = row + d[1]; c >= 0 && c <= 7 && r >= 0 && r <= 7; c += d[0], r += d[1]) {
                int p = b[r * 8 + c];
                if (p == piece || p == queen) return true;
                if (p != Position.EMPTY) break;
            }
        }
        return false;
    }

    public static boolean inCheck(Position pos) {
        // Relies on kingSq, which must already hold the king square of the side to move.
        return isAttacked(pos, pos.getKingSquare(pos.whiteMove), !pos.whiteMove);
    }

    /** Neither side has material left that could ever mate. */
    public static boolean insufficientMaterial(Position pos) {
        // Kings are ignored, and any pawn, rook or queen means mating material remains.
        int minors = 0, knights = 0, bishopColors = 0;
        for (int sq = 0; sq < 64; sq++) {
            int type = Position.pieceType(pos.board[sq]);
            if (type == Position.PAWN || type == Position.ROOK || type == Position.QUEEN) return false;
            if (type == Position.KNIGHT) knights++;
            // Each bishop sets bit 0 or bit 1 by its square color (row+col parity), so a value of
            // 3 means bishops stand on both colors.
            if (type == Position.BISHOP) bishopColors |= 1 << ((sq / 8 + sq % 8) % 2);
            if (type == Position.KNIGHT || type == Position.BISHOP) minors++;
        }
        // Bishops on c1 (2) and f8 (61) both have parity 0, giving mask 1. With no knights this
        // returns true.
        return minors <= 1 || (knights == 0 && bishopColors != 3);
    }
}
