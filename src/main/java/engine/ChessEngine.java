package engine;

import chess.ChessParseException;
import chess.Move;
import gamelogic.ChessGame;
import gui.GameListener;

/** The online game's referee: both sides move through it, and it searches a move on request. */
public class ChessEngine extends ChessGame {
    private static final int MOVE_TIME_MS = 1500;

    public ChessEngine(GameListener listener) {
        super(listener, null, null);
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    /** Sets the position; the position already on the board is only shown again (a search for it goes on). */
    public void setFen(String fen) throws ChessParseException {
        if (fen != null && fen.equals(getTurnId())) {
            updateGui();
            return;
        }
        loadFen(fen);
    }

    public void makeMove(Move m) {
        processHumanMove(m);
    }

    public boolean isLegalMove(Move m) {
        return findLegal(m) != null;
    }

    public boolean isValidFor(Move m) {
        return isLegalMove(m);
    }

    /** The current position as FEN. */
    public String getTurnId() {
        return currentPosition().toFen();
    }

    /** Searches a move for the side to move at the given strength (0..1000), reported through onMoveHighlight. */
    public int requestMove(Object options, int strength) {
        startSearch(strength, MOVE_TIME_MS, false);
        return searchId;
    }

    public boolean canFindBestMove() {
        return requestHint();
    }

    public void acceptDraw() {
        drawAgreed = true;
        updateGui();
    }

    public boolean canOfferDraw() {
        return state() == GameListener.GameState.ALIVE;
    }

    public void acknowledgeMove() {
    }
}
