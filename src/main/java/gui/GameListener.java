package gui;

import java.util.ArrayList;

import chess.Move;
import chess.Position;

/** What the game controller reports to its screen. Every call comes on the UI thread. */
public interface GameListener {
    enum GameState {
        ALIVE, WHITE_MATE, BLACK_MATE, WHITE_STALEMATE, BLACK_STALEMATE, DRAW_REP, DRAW_50, DRAW_NO_MATE,
        DRAW_AGREE, RESIGN_WHITE, RESIGN_BLACK
    }

    /** WHITE_MATE: white has mated. WHITE_STALEMATE: white, to move, is stalemated. */
    class GameStatus {
        public GameState state = GameState.ALIVE;
        public int moveNr;
        public boolean white;
        public boolean thinking;
        public String drawInfo = "";
    }

    class ThinkingInfo {
        public String pvStr = "";
        public String statStr = "";
        public String bookInfo = "";
        public String eco = "";
        public int distToEcoTree;
        public ArrayList<ArrayList<Move>> pvMoves = new ArrayList<>();
        public ArrayList<Move> bookMoves;
    }

    /** The position to show, a variant text and the moves to hint at (may be null). */
    void onPositionChanged(Position pos, String variantStr, ArrayList<Move> hints);

    void onSquareSelected(int square);

    void onGameStatus(GameStatus status);

    /** A move was played (by either side): pos is the position before it; the flag is false for a played move. */
    void onMoveApplied(Position pos, Move m, boolean replay);

    void onMoveRedrawn(Position pos, Move m, boolean complete);

    void onThinkingInfo(ThinkingInfo info);

    void onPromotionRequested();

    void runOnUi(Runnable runnable);

    void onInvalidMove(Move m);

    /** The move a hint search or a requested move found, or null when none. */
    void onMoveHighlight(Move m);

    void onNotice(String message);

    void onEngineError(String error);

    void onEngineNotice(EngineConfig.EngineEvent event);

    void onClockTick(int ply, int moveNo, int timeMs);

    void onClockUpdate();

    String getPlayerName();

    boolean shouldShowEval();

    boolean isEngineReady();

    boolean isAutoMove();

    void onEngineIdle();
}
