/*
 * Keeps the game as two lists, the moves and the positions they lead to, plus a cursor, current,
 * marking how much of it is played; undo and redo only move the cursor, and a new move drops
 * everything past it. Playing, undo, redo and loadFen first stop any search; when they change the
 * game, they then start the computer if it is to move and refresh the listener. Searches run on a
 * daemon thread over their own Position object and answer through listener.runOnUi, where searchId
 * drops answers from searches stopped or replaced since. toByteArray and fromByteArray carry the
 * game as start FEN, cursor and move list.
 */
package gamelogic;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TreeMap;

import book.BookOptions;
import chess.ChessParseException;
import chess.ComputerPlayer;
import chess.Move;
import chess.MoveGenerator;
import chess.Position;
import chess.SquareNames;
import gui.EngineOptions;
import gui.GameListener;
import gui.PgnOptions;
import gui.PlayerMode;

/**
 * The game controller: the moves played with undo and redo, the game's state, and the computer player, whose
 * search runs on a background thread and answers through the listener on the UI thread.
 */
public class ChessGame {
    protected GameListener listener;
    /**
     * Mode 3 makes both sides human, so no computer search starts until newGame is given another
     * mode.
     */
    private PlayerMode mode = new PlayerMode(3);
    private TimeControl timeControl = new TimeControl();
    /**
     * Used for computer moves only; hints search at 1000 whatever this holds.
     */
    private int strength = 1000;
    /**
     * moves.get(i) leads from positions.get(i) to positions.get(i + 1); entries at index current
     * and beyond are the redo tail.
     */
    private final ArrayList<Move> moves = new ArrayList<>();
    /** positions.get(i) is the position after i moves. */
    private final ArrayList<Position> positions = new ArrayList<>();
    /**
     * Ranges over 0..moves.size(); positions.get(current) is the position on the board.
     */
    private int current;
    /**
     * The legal move found for a promotion entered without a piece, held until applyPromotion;
     * undo and setStart clear it.
     */
    private Move pendingPromotion;
    protected boolean drawAgreed;
    private boolean guiPaused;
    private boolean shutdown;
    /**
     * The search in flight, or null; while it is set, no computer search or hint can start.
     */
    private ComputerPlayer searcher;
    /**
     * True when the running search is to play its move, false when it is a hint that is only
     * reported.
     */
    private boolean computerSearch;
    /**
     * Raised by every new or stopped search; searchDone ignores an answer whose captured id no
     * longer matches.
     */
    protected int searchId;

    public ChessGame(GameListener listener, ThinkingListener.ThinkingCallback thinkingCallback, PgnOptions pgnOptions) {
        this.listener = listener;
        // Starts from the standard position; no search starts and the listener hears nothing until
        // startGame.
        newGame(mode, timeControl);
    }

    public void newGame(PlayerMode mode, TimeControl timeControl) {
        this.mode = mode;
        this.timeControl = timeControl;
        try {
            setStart(Position.fromFen(Position.START_FEN));
        } catch (ChessParseException e) {
            // The constant start position failing to parse cannot be handled by callers, so it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resets to one position with no moves; stopping the search first keeps a late answer from
     * landing on the new game.
     */
    private void setStart(Position start) {
        stopSearch();
        moves.clear();
        positions.clear();
        positions.add(start);
        current = 0;
        pendingPromotion = null;
        drawAgreed = false;
    }

    public void startGame() {
        startComputerIfNeeded();
        updateGui();
    }

    public void loadFen(String fen) throws ChessParseException {
        setStart(Position.fromFen(fen));
        startComputerIfNeeded();
        updateGui();
    }

    protected Position currentPosition() {
        return positions.get(current);
    }

    public boolean humansTurn() {
        // The side to move picks which half of the mode counts; in mode 4 both halves are true, so
        // the computer never starts.
        return currentPosition().whiteMove ? mode.playerWhite() : mode.playerBlack();
    }

    public boolean computerBusy() {
        return searcher != null && computerSearch;
    }

    public boolean isInCheck() {
        return MoveGenerator.inCheck(currentPosition());
    }

    public int getKingSquare() {
        Position pos = currentPosition();
        return pos.getKingSquare(pos.whiteMove);
    }

    public int getMoveCount() {
        return current;
    }

    public PlayerMode getGameMode() {
        return mode;
    }

    public void getHeaders(TreeMap<String, String> headers) {
        // Without a listener the human side is named "Player".
        String name = listener == null ? "Player" : listener.getPlayerName();
        headers.put("White", mode.playerWhite() ? name : "Computer");
        headers.put("Black", mode.playerBlack() ? name : "Computer");
    }

    /** {white time, black time, time per move} in milliseconds. */
    public int[] getTimeLimit() {
        // Both clocks get the same session time; the third value is the per-move think time, e.g.
        // 300000 ms over 40 moves with no increment gives 7500.
        return new int[]{timeControl.timeMs, timeControl.timeMs, timeControl.moveTimeMs()};
    }

    public boolean usesRemoteEngine() {
        return false;
    }

    /** A legal move with the same squares (and the same promotion piece, if given), or null. */
    protected Move findLegal(Move m) {
        for (Move legal : new MoveGenerator().generate(currentPosition())) {
            // A flag of 0 in m matches any flag, so a promotion entered without a piece returns
            // the first matching promotion generated.
            if (legal.from == m.from && legal.to == m.to && (m.flag == 0 || legal.flag == m.flag)) return legal;
        }
        return null;
    }

    public void processHumanMove(Move m) {
        // Silently ignored on the computer's turn or once the game is over; the listener is not
        // told.
        if (!humansTurn() || state() != GameListener.GameState.ALIVE) return;
        Move legal = findLegal(m);
        if (listener == null) return;
        if (legal == null) {
            listener.onInvalidMove(m);
            listener.onSquareSelected(-1);
        } else if (legal.flag != 0 && m.flag == 0) {
            pendingPromotion = legal;
            listener.onPromotionRequested();
        } else {
            playMove(legal);
        }
    }

    /** Completes the move waiting for a promotion piece: 0 queen, 1 rook, 2 bishop, 3 knight. */
    public void applyPromotion(int choice) {
        if (pendingPromotion == null || choice < 0 || choice > 3) return;
        // The waiting move carries the queen; rook, bishop and knight follow it in piece order.
        Move m = new Move(pendingPromotion.from, pendingPromotion.to, pendingPromotion.flag + choice);
        // Cleared before playing, so a second call finds nothing pending and returns.
        pendingPromotion = null;
        playMove(m);
    }

    /**
     * Appends m at the cursor after dropping any redo moves, which keeps positions one entry
     * longer than moves; e.g. with 5 moves and current 3, moves 4 and 5 go, m becomes move 4 and
     * current becomes 4.
     */
    private void addMove(Move m) {
        Position after = new Position(currentPosition());
        after.makeMove(m, new Position.Undo());
        while (moves.size() > current) {
            moves.remove(moves.size() - 1);
            positions.remove(positions.size() - 1);
        }
        moves.add(m);
        positions.add(after);
        current++;
    }

    private void playMove(Move m) {
        stopSearch();
        // Taken before addMove advances the cursor, since both listener calls describe the move
        // from the position it was played in.
        Position before = new Position(currentPosition());
        addMove(m);
        if (listener != null) {
            listener.onMoveApplied(before, m, false);
            listener.onMoveRedrawn(before, m, true);
        }
        startComputerIfNeeded();
        updateGui();
    }

    public void undoMove() {
        stopSearch();
        pendingPromotion = null;
        // Nothing is played, so there is nothing to undo; the search stays stopped.
        if (current == 0) return;
        current--;
        // Against the computer, undo steps back a second ply so the human is to move again; e.g.
        // with the human as white, current 6 goes to 5 with black to move, then to 4.
        if (!humansTurn() && current > 0) current--;
        startComputerIfNeeded();
        updateGui();
    }

    public void redoMove() {
        stopSearch();
        if (current >= moves.size()) return;
        current++;
        // The same pairing forward: the computer's reply is redone along with the human's move
        // when it exists.
        if (!humansTurn() && current < moves.size()) current++;
        startComputerIfNeeded();
        updateGui();
    }

    /**
     * Checks in order agreed draw, mate or stalemate, bare material, the fifty-move rule, then
     * threefold repetition; the first that holds is returned.
     */
    protected GameListener.GameState state() {
        Position pos = currentPosition();
        if (drawAgreed) return GameListener.GameState.DRAW_AGREE;
        if (new MoveGenerator().generate(pos).isEmpty()) {
            if (MoveGenerator.inCheck(pos)) {
                // The side to move is mated, so the other side wins: white to move gives
                // BLACK_MATE.
                return pos.whiteMove ? GameListener.GameState.BLACK_MATE : GameListener.GameState.WHITE_MATE;
            }
            return pos.whiteMove ? GameListener.GameState.WHITE_STALEMATE : GameListener.GameState.BLACK_STALEMATE;
        }
        if (MoveGenerator.insufficientMaterial(pos)) return GameListener.GameState.DRAW_NO_MATE;
        // halfMoveClock counts plies, so 100 means fifty moves by each side.
        if (pos.halfMoveClock >= 100) return GameListener.GameState.DRAW_50;
        String key = pos.key();
        int repeats = 0;
        // Only positions up to the cursor count, so redo moves never cause a repetition draw; the
        // current position counts itself once.
        for (int i = 0; i <= current; i++) {
            if (positions.get(i).key().equals(key)) repeats++;
        }
        return repeats >= 3 ? GameListener.GameState.DRAW_REP : GameListener.GameState.ALIVE;
    }

    protected void updateGui() {
        if (listener == null) return;
        Position pos = currentPosition();
        listener.onPositionChanged(new Position(pos), "", null);
        // Marks the destination square of the last played move, or -1 at the start.
        listener.onSquareSelected(current > 0 ? moves.get(current - 1).to : -1);
        GameListener.GameStatus status = new GameListener.GameStatus();
        status.state = state();
        status.moveNr = pos.fullMoveNumber;
        status.white = pos.whiteMove;
        status.thinking = computerBusy();
        listener.onGameStatus(status);
    }

    private void startComputerIfNeeded() {
        // Each condition blocks a start: after shutdown, while paused, on a human turn, while a
        // search runs, or once the game is over.
        if (shutdown || guiPaused || humansTurn() || searcher != null || state() != GameListener.GameState.ALIVE) return;
        startSearch(strength, timeControl.moveTimeMs(), true);
    }

    /** Searches the current position on a background thread; a computer search plays its move, any other is reported. */
    protected void startSearch(final int strength, final long timeMs, final boolean computerMove) {
        // The replaced search is told to stop; its answer would be dropped by the id check in any
        // case.
        if (searcher != null) searcher.stop();
        final ComputerPlayer player = new ComputerPlayer();
        // Captured by the thread so searchDone can tell whether this is still the latest search.
        final int id = ++searchId;
        // The thread gets its own Position object, not the list entry, so moves played on the UI
        // thread meanwhile do not reach it.
        final Position pos = new Position(currentPosition());
        searcher = player;
        computerSearch = computerMove;
        Thread thread = new Thread(() -> {
            final Move m = player.findMove(pos, strength, timeMs);
            if (listener != null) listener.runOnUi(() -> searchDone(id, m, computerMove));
        }, "ChessSearch");
        // A daemon thread, so a search still running does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void searchDone(int id, Move m, boolean computerMove) {
        // Drops answers from searches replaced or stopped since they started, and every answer
        // after shutdown.
        if (id != searchId || shutdown) return;
        searcher = null;
        if (!computerMove) {
            listener.onMoveHighlight(m);
        } else if (m != null) {
            playMove(m);
        }
    }

    private void stopSearch() {
        if (searcher != null) searcher.stop();
        searcher = null;
        // Raised even when no search runs, which also voids any answer already queued on the UI
        // thread.
        searchId++;
    }

    /** Searches a move for the human side, reported through onMoveHighlight; false when none can be searched now. */
    public boolean requestHint() {
        // Only on the human's turn, in a live game, with no search running.
        if (!humansTurn() || searcher != null || state() != GameListener.GameState.ALIVE) return false;
        startSearch(1000, timeControl.moveTimeMs(), false);
        return true;
    }

    public void setGuiPaused(boolean paused) {
        guiPaused = paused;
        if (paused) {
            // Pausing stops the search; unpausing starts one only if the computer is to move.
            stopSearch();
        } else {
            startComputerIfNeeded();
        }
    }

    public void shutdownEngine() {
        stopSearch();
        // Set after stopping, so startComputerIfNeeded and searchDone refuse all later work.
        shutdown = true;
    }

    /** Strength 0..1000; the engine name selects nothing, there is one engine. */
    public void setEngineStrength(String engineName, int strength) {
        this.strength = strength;
    }

    public void setMultiPVMode(int numPv) {
    }

    public void applyEngineSettings() {
    }

    public void setEngineOptions(EngineOptions options, boolean clearHash) {
    }

    public void setBookOptions(BookOptions options) {
    }

    public void prefsChanged(boolean pieceTypeChanged) {
    }

    public void updateRemainingTime() {
    }

    /** The start position, the moves and how many of them are played, as text. */
    public byte[] toByteArray() {
        // Writes the start FEN, a newline, the cursor, then every move including the redo tail,
        // each after a space; two moves with one undone give the FEN line, then "1", then both
        // moves.
        StringBuilder sb = new StringBuilder(positions.get(0).toFen()).append('\n').append(current);
        for (Move m : moves) sb.append(' ').append(m);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Restores a game written by toByteArray; a state that does not read leaves the game as it is. */
    public void fromByteArray(byte[] data) {
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
        // The old state is copied so a failed read can put it back.
        ArrayList<Move> oldMoves = new ArrayList<>(moves);
        ArrayList<Position> oldPositions = new ArrayList<>(positions);
        int oldCurrent = current;
        Move oldPromotion = pendingPromotion;
        boolean oldDraw = drawAgreed;
        try {
            Position start = Position.fromFen(lines[0]);
            String[] parts = lines[1].split(" ");
            // setStart also stops any search; this method starts none and does not tell the
            // listener.
            setStart(start);
            for (int i = 1; i < parts.length; i++) {
                Move m = SquareNames.parseMove(currentPosition(), parts[i]);
                // Moves are replayed until the first one that does not parse; it and the rest are
                // dropped.
                if (m == null) break;
                addMove(m);
            }
            // The saved cursor is clamped to the moves that replayed; e.g. cursor 7 with 5 valid
            // moves gives 5.
            current = Math.min(Integer.parseInt(parts[0]), moves.size());
        } catch (ChessParseException | RuntimeException e) {
            moves.clear();
            moves.addAll(oldMoves);
            positions.clear();
            positions.addAll(oldPositions);
            current = oldCurrent;
            pendingPromotion = oldPromotion;
            drawAgreed = oldDraw;
        }
    }
}
