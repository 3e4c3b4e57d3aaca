/*
 * Keeps a mutable board of piece codes (1..6 white, 7..12 black, 0 empty) plus the game state, and
 * changes it in place. makeMove records in an Undo what it overwrites, and unMakeMove, given the
 * same Move and Undo in reverse order, restores it. King squares are cached in kingSq because
 * legality checks read them after every trial move. fromFen and toFen convert to and from FEN, and
 * key drops the clocks for repetition checks.
 */
package chess;

/** A chess position: squares 0 = a1 .. 63 = h8, side to move, castling rights, en passant square and clocks. */
public class Position {
    public static final int EMPTY = 0;
    public static final int WKING = 1, WQUEEN = 2, WROOK = 3, WBISHOP = 4, WKNIGHT = 5, WPAWN = 6;
    public static final int BKING = 7, BQUEEN = 8, BROOK = 9, BBISHOP = 10, BKNIGHT = 11, BPAWN = 12;
    /** Piece types, as pieceType returns them. */
    public static final int KING = 1, QUEEN = 2, ROOK = 3, BISHOP = 4, KNIGHT = 5, PAWN = 6;
    /** Castling right bits. */
    public static final int W_SHORT = 1, W_LONG = 2, B_SHORT = 4, B_LONG = 8;
    public static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * The index equals the piece code, so charAt(piece) gives the FEN letter and indexOf reverses
     * it. Index 0 is a space standing for EMPTY.
     */
    private static final String PIECE_CHARS = " KQRBNPkqrbnp";

    public final int[] board = new int[64];
    public boolean whiteMove = true;
    public int castleMask;
    public int epSquare = -1;
    public int halfMoveClock;
    public int fullMoveNumber = 1;
    /**
     * Holds the king squares by color (0 white, 1 black). Each is -1 until a king is placed, and
     * fromFen checks for that.
     */
    final int[] kingSq = {-1, -1};

    /** What makeMove changed, so unMakeMove can put it back. */
    public static class Undo {
        /**
         * capSq differs from the move's target only for en passant.
         */
        int captured, capSq, castleMask, epSquare, halfMoveClock, fullMoveNumber;
    }

    public Position() {
    }

    public Position(Position other) {
        // The board array is copied element by element, so moves on the copy leave the other
        // position's board unchanged.
        System.arraycopy(other.board, 0, board, 0, 64);
        whiteMove = other.whiteMove;
        castleMask = other.castleMask;
        epSquare = other.epSquare;
        halfMoveClock = other.halfMoveClock;
        fullMoveNumber = other.fullMoveNumber;
        kingSq[0] = other.kingSq[0];
        kingSq[1] = other.kingSq[1];
    }

    public static int pieceType(int piece) {
        // Maps both colors onto 1..6. For example, BROOK 9 gives (8 % 6) + 1 = 3 = ROOK, and EMPTY
        // gives 0.
        return piece == EMPTY ? 0 : (piece - 1) % 6 + 1;
    }

    /** 0 for white, 1 for black, -1 for an empty square. */
    public static int pieceColor(int piece) {
        return piece == EMPTY ? -1 : piece <= WPAWN ? 0 : 1;
    }

    public static int squareIndex(int col, int row) {
        return row * 8 + col;
    }

    static int makePiece(int type, boolean white) {
        return white ? type : type + 6;
    }

    public int pieceAt(int sq) {
        return board[sq];
    }

    public void setPiece(int sq, int piece) {
        board[sq] = piece;
        // Only placing a king updates kingSq. Overwriting a king with another piece leaves its old
        // square cached.
        if (pieceType(piece) == KING) kingSq[pieceColor(piece)] = sq;
    }

    public int getKingSquare(boolean white) {
        return kingSq[white ? 0 : 1];
    }

    public void makeMove(Move m, Undo u) {
        int p = board[m.from];
        int type = pieceType(p);
        u.captured = board[m.to];
        u.capSq = m.to;
        u.castleMask = castleMask;
        u.epSquare = epSquare;
        u.halfMoveClock = halfMoveClock;
        u.fullMoveNumber = fullMoveNumber;
        halfMoveClock++;
        // A pawn landing on the en passant square captures the pawn one row back toward the mover.
        // For example, white moving to e6 (44) removes the pawn on e5 (36).
        if (type == PAWN && m.to == epSquare) {
            u.capSq = m.to + (whiteMove ? -8 : 8);
            u.captured = board[u.capSq];
            board[u.capSq] = EMPTY;
        }
        // The fifty-move counter restarts on any pawn move or capture, including en passant.
        if (type == PAWN || u.captured != EMPTY) halfMoveClock = 0;
        if (type == KING) {
            kingSq[whiteMove ? 0 : 1] = m.to;
            // A two-square king move is castling: the rook goes from from+3 to from+1 (h to f), or
            // from from-4 to from-1 (a to d).
            if (m.to - m.from == 2) moveRook(m.from + 3, m.from + 1);
            if (m.from - m.to == 2) moveRook(m.from - 4, m.from - 1);
        }
        // A nonzero flag is the promotion piece, already colored, and it replaces the pawn.
        board[m.to] = m.flag != 0 ? m.flag : p;
        board[m.from] = EMPTY;
        // Only a double pawn step sets the en passant square, to the square passed over. For
        // example, 12 to 28 gives 20 (e3).
        epSquare = (type == PAWN && Math.abs(m.to - m.from) == 16) ? (m.from + m.to) / 2 : -1;
        // Moving from, or capturing onto, a king or rook home square clears the matching rights.
        // For example, a capture on 63 clears B_SHORT.
        castleMask &= rightsKept(m.from) & rightsKept(m.to);
        if (!whiteMove) fullMoveNumber++;
        whiteMove = !whiteMove;
    }

    public void unMakeMove(Move m, Undo u) {
        // whiteMove is flipped back first so it names the side that moved, which the pawn and king
        // restores need.
        whiteMove = !whiteMove;
        int p = board[m.to];
        // A promotion is undone by putting back a pawn of the mover's color.
        if (m.flag != 0) p = makePiece(PAWN, whiteMove);
        board[m.from] = p;
        board[m.to] = EMPTY;
        // The target is emptied before capSq is restored. For a normal move capSq is the target,
        // so it gets back the captured piece or EMPTY. For en passant the target stays empty.
        board[u.capSq] = u.captured;
        if (pieceType(p) == KING) {
            kingSq[whiteMove ? 0 : 1] = m.from;
            if (m.to - m.from == 2) moveRook(m.from + 1, m.from + 3);
            if (m.from - m.to == 2) moveRook(m.from - 1, m.from - 4);
        }
        castleMask = u.castleMask;
        epSquare = u.epSquare;
        halfMoveClock = u.halfMoveClock;
        fullMoveNumber = u.fullMoveNumber;
    }

    private void moveRook(int from, int to) {
        board[to] = board[from];
        board[from] = EMPTY;
    }

    /**
     * Returns a mask that keeps every bit except the rights tied to that square.
     */
    private static int rightsKept(int sq) {
        switch (sq) {
            case 0: return ~W_LONG;
            case 4: return ~(W_SHORT | W_LONG);
            case 7: return ~W_SHORT;
            case 56: return ~B_LONG;
            case 60: return ~(B_SHORT | B_LONG);
            case 63: return ~B_SHORT;
            default: return ~0;
        }
    }

    public static Position fromFen(String fen) throws ChessParseException {
        String[] f = fen.trim().split("\\s+");
        // The board and side fields are required. Missing castling, en passant and counter fields
        // leave the defaults: none, -1, 0 and 1.
        if (f.length < 2) throw new ChessParseException("Bad FEN: " + fen);
        Position pos = new Position();
        int row = 7, col = 0;
        for (char c : f[0].toCharArray()) {
            if (c == '/') {
                // Each rank must fill exactly eight columns before a '/', and no '/' may follow
                // the last rank.
                if (col != 8 || row == 0) throw new ChessParseException("Bad FEN rank: " + fen);
                row--;
                col = 0;
            } else if (c >= '1' && c <= '8') {
                col += c - '0';
            } else {
                int piece = PIECE_CHARS.indexOf(c);
                // indexOf gives 0 for a space and -1 for an unknown letter, and both are rejected,
                // as is a piece placed past column h.
                if (piece <= 0 || col > 7) throw new ChessParseException("Bad FEN piece: " + fen);
                pos.setPiece(squareIndex(col++, row), piece);
            }
        }
        if (row != 0 || col != 8) throw new ChessParseException("Bad FEN board: " + fen);
        if (pos.kingSq[0] < 0 || pos.kingSq[1] < 0) throw new ChessParseException("Missing king: " + fen);
        // Any side field other than "w" gives black to move.
        pos.whiteMove = f[1].equals("w");
        if (f.length > 2) {
            for (char c : f[2].toCharArray()) {
                int bit = "KQkq".indexOf(c);
                // A letter's index in "KQkq" is its bit number, matching W_SHORT=1 through
                // B_LONG=8. Other characters, such as '-', are ignored.
                if (bit >= 0) pos.castleMask |= 1 << bit;
            }
        }
        // parseSquare gives -1 for "-" or a malformed name, which means no en passant square.
        if (f.length > 3) pos.epSquare = SquareNames.parseSquare(f[3]);
        try {
            if (f.length > 4) pos.halfMoveClock = Integer.parseInt(f[4]);
            if (f.length > 5) pos.fullMoveNumber = Integer.parseInt(f[5]);
        } catch (NumberFormatException e) {
            throw new ChessParseException("Bad FEN counters: " + fen);
        }
        return pos;
    }

    public String toFen() {
        StringBuilder sb = new StringBuilder();
        for (int row = 7; row >= 0; row--) {
            int empty = 0;
            for (int col = 0; col < 8; col++) {
                int p = board[squareIndex(col, row)];
                if (p == EMPTY) {
                    empty++;
                    continue;
                }
                if (empty > 0) sb.append(empty);
                empty = 0;
                sb.append(PIECE_CHARS.charAt(p));
            }
            if (empty > 0) sb.append(empty);
            if (row > 0) sb.append('/');
        }
        sb.append(whiteMove ? " w " : " b ");
        for (int bit = 0; bit < 4; bit++) {
            if ((castleMask & (1 << bit)) != 0) sb.append("KQkq".charAt(bit));
        }
        if (castleMask == 0) sb.append('-');
        sb.append(' ').append(epSquare < 0 ? "-" : SquareNames.squareToString(epSquare));
        return sb.append(' ').append(halfMoveClock).append(' ').append(fullMoveNumber).toString();
    }

    /** The FEN without its move counters: equal keys mean a repeated position. */
    public String key() {
        String fen = toFen();
        // Cuts at the second-to-last space, dropping both counters. For example, "... w KQkq - 0
        // 1" becomes "... w KQkq -".
        return fen.substring(0, fen.lastIndexOf(' ', fen.lastIndexOf(' ') - 1));
    }
}
