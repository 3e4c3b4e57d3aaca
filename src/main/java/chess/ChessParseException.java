package chess;

/** A FEN or move text that does not parse. */
public class ChessParseException extends Exception {
    public ChessParseException(String message) {
        super(message);
    }
}
