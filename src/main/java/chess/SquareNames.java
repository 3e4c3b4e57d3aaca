/*
 * Converts between square indexes and names, and turns move text into a Move. It first generates
 * the position's legal moves, then filters them by target square, and by source square or piece
 * type, file or rank hint, and promotion piece read from the text. Parsing only narrows that legal
 * list, so any move returned is legal.
 */
package chess;

import java.util.ArrayList;

/** Square names, and moves read from SAN ("Nf3", "exd8=Q+", "O-O") or coordinates ("e2e4", "e7e8q", "e7e8=Q"). */
public class SquareNames {
    private static String pieceNames = "K Q R B N";

    /** The localized piece letters, kept as given. */
    public static void setPieceNames(String names) {
        pieceNames = names;
    }

    public static String squareToString(int sq) {
        // The file is sq % 8 and the rank is sq / 8, so 12 gives "e2".
        return "" + (char) ('a' + sq % 8) + (char) ('1' + sq / 8);
    }

    /** The square index of a name like "e4", or -1. */
    public static int parseSquare(String s) {
        if (s.length() != 2) return -1;
        int col = s.charAt(0) - 'a', row = s.charAt(1) - '1';
        return col < 0 || col > 7 || row < 0 || row > 7 ? -1 : row * 8 + col;
    }

    /** The legal move the text names in the position, or null when none or several match. */
    public static Move parseMove(Position pos, String text) {
        // Check and annotation marks are dropped, and zeros become the letter O so that "0-0"
        // reads as castling.
        String s = text.trim().replaceAll("[+#!?]", "").replace("0", "O");
        ArrayList<Move> legal = new MoveGenerator().generate(pos);
        int promo = 0;
        int eq = s.indexOf('=');
        if (eq >= 0) {
            // promo is 1..4 for Q, R, B and N. A value of 0 means no piece was given, and a
            // promotion then matches only the queen.
            promo = "QRBN".indexOf(Character.toUpperCase(s.charAt(eq + 1))) + 1;
            s = s.substring(0, eq);
        } else if (s.matches("[a-h][1-8]-?x?[a-h][1-8][qrbnQRBN]") || s.matches("[a-h]x?[a-h]?[18][QRBN]")) {
            promo = "QRBN".indexOf(Character.toUpperCase(s.charAt(s.length() - 1))) + 1;
            s = s.substring(0, s.length() - 1);
        }
        int from = -1, to, type = 0, fileReq = -1, rowReq = -1;
        if (s.equals("O-O") || s.equals("O-O-O")) {
            from = pos.getKingSquare(pos.whiteMove);
            to = from + (s.length() == 3 ? 2 : -2);
        } else if (s.matches("[a-h][1-8]-?x?[a-h][1-8]")) {
            from = parseSquare(s.substring(0, 2));
            to = parseSquare(s.substring(s.length() - 2));
        } else if (s.matches("[KQRBN]?[a-h]?[1-8]?x?[a-h][1-8]")) {
            to = parseSquare(s.substring(s.length() - 2));
            // The index in "KQRBN" plus 1 equals the Position type code. A leading file letter
            // gives 0, which marks a pawn move.
            type = "KQRBN".indexOf(s.charAt(0)) + 1;
            // What remains between the piece letter and the target, such as "b" in "Nbd2", narrows
            // the source file or rank.
            String dis = s.substring(type == 0 ? 0 : 1, s.length() - 2).replace("x", "");
            for (char c : dis.toCharArray()) {
                if (c >= 'a' && c <= 'h') fileReq = c - 'a';
                else rowReq = c - '1';
            }
            if (type == 0) type = Position.PAWN;
        } else {
            return null;
        }
        Move found = null;
        for (Move m : legal) {
            if (m.to != to || (from >= 0 && m.from != from)) continue;
            if (type != 0 && Position.pieceType(pos.board[m.from]) != type) continue;
            if ((fileReq >= 0 && m.from % 8 != fileReq) || (rowReq >= 0 && m.from / 8 != rowReq)) continue;
            // promo + 1 is the type code, so 1 gives QUEEN (2). The promo value is not used for
            // moves that do not promote.
            if (m.flag != 0 && Position.pieceType(m.flag) != (promo == 0 ? Position.QUEEN : promo + 1)) continue;
            // A second match makes the text ambiguous, so the method returns null.
            if (found != null) return null;
            found = m;
        }
        return found;
    }
}
