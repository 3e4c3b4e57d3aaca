/*
 * Picks a move for the side to move by negamax alpha-beta search on a private copy of the
 * position, with a capture-and-promotion search at the leaves and a static score of material plus
 * square bonuses. findMove deepens one ply at a time and keeps the best move of the last depth
 * that finished. The search shares a node counter and deadline through timeUp, and stop sets a
 * volatile flag that ends it.
 */
package chess;

import java.util.ArrayList;
import java.util.Random;

/**
 * The computer player: alpha-beta search with quiescence, material and piece-square evaluation, iterative
 * deepening within a time limit. Strength 0..1000 sets the depth limit and the random noise added at the root.
 */
public class ComputerPlayer {
    private static final int MATE = 100000;
    private static final int[] VALUE = {0, 0, 900, 500, 330, 320, 100};
    // Piece-square bonuses from white's side, index 0 = a1.
    private static final int[] PAWN_PST = {
            0, 0, 0, 0, 0, 0, 0, 0, 5, 10, 10, -20, -20, 10, 10, 5, 5, -5, -10, 0, 0, -10, -5, 5,
            0, 0, 0, 20, 20, 0, 0, 0, 5, 5, 10, 25, 25, 10, 5, 5, 10, 10, 20, 30, 30, 20, 10, 10,
            50, 50, 50, 50, 50, 50, 50, 50, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] KING_PST = {
            20, 30, 10, 0, 0, 10, 30, 20, 20, 20, 0, 0, 0, 0, 20, 20, -10, -20, -20, -20, -20, -20, -20, -10,
            -20, -30, -30, -40, -40, -30, -30, -20, -30, -40, -40, -50, -50, -40, -40, -30,
            -30, -40, -40, -50, -50, -40, -40, -30, -30, -40, -40, -50, -50, -40, -40, -30,
            -30, -40, -40, -50, -50, -40, -40, -30};

    private volatile boolean stopped;
    private long deadline;
    private boolean outOfTime;
    private long nodes;
    private final Random random = new Random();

    public void stop() {
        stopped = true;
    }

    /** The best move found for the side to move, or null when it has no legal move or the search was stopped. */
    public Move findMove(Position position, int strength, long timeMs) {
        Position pos = new Position(position);
        ArrayList<Move> moves = new MoveGenerator().generate(pos);
        if (moves.isEmpty()) return null;
        strength = Math.max(0, Math.min(1000, strength));
        // Strength 300, for example, gives depth 3 and noise (1000-300)/4 = 175, so each root move
        // gets one random bonus from 0 to 175 that it keeps at every depth; strength 1000 gives
        // depth 64 and no noise.
        int maxDepth = strength < 50 ? 1 : strength < 150 ? 2 : strength < 400 ? 3 : strength < 700 ? 4 : 64;
        int noise = (1000 - strength) / 4;
        int[] bonus = new int[moves.size()];
        for (int i = 0; i < bonus.length; i++) bonus[i] = noise > 0 ? random.nextInt(noise + 1) : 0;
        // At least 1 ms away; time never cuts depth 1 short, so some move is always returned
        // unless the search is stopped.
        deadline = System.currentTimeMillis() + Math.max(timeMs, 1);
        outOfTime = false;
        Move best = moves.get(0);
        Position.Undo u = new Position.Undo();
        for (int depth = 1; depth <= maxDepth; depth++) {
            Move depthBest = null;
            int alpha = -MATE - 1;
            for (int i = 0; i < moves.size(); i++) {
                Move m = moves.get(i);
                pos.makeMove(m, u);
                // The child's beta is -alpha plus the bonus, so a cutoff there means this move,
                // once its bonus is added, cannot beat alpha.
                int score = -search(pos, depth - 1, -MATE - 1, -alpha + bonus[i], 1) + bonus[i];
                pos.unMakeMove(m, u);
                if (depth > 1 && timeUp()) break;
                if (score > alpha) {
                    alpha = score;
                    depthBest = m;
                }
            }
            if (stopped) return null;
            // A deeper pass cut short is discarded, and the best move of the last full depth is
            // kept.
            if (timeUp() && depth > 1) break;
            best = depthBest;
            moves.remove(depthBest);
            // Putting the best move first means the next depth searches it first.
            moves.add(0, depthBest);
            // A score within 1000 of MATE means a forced mate was found, so no deeper pass runs.
            if (alpha > MATE - 1000 || timeUp()) break;
        }
        return best;
    }

    private boolean timeUp() {
        // The clock is read only on every 256th call, and once outOfTime is set it stays set until
        // the next findMove.
        if ((++nodes & 255) == 0 && System.currentTimeMillis() > deadline) outOfTime = true;
        return outOfTime || stopped;
    }

    private int search(Position pos, int depth, int alpha, int beta, int ply) {
        if (depth <= 0) return quiesce(pos, alpha, beta);
        ArrayList<Move> moves = MoveGenerator.pseudoLegalMoves(pos);
        order(pos, moves);
        Position.Undo u = new Position.Undo();
        boolean any = false;
        for (Move m : moves) {
            pos.makeMove(m, u);
            // After makeMove the side to move has flipped, so this checks whether the mover's own
            // king is attacked and drops the move as illegal.
            if (MoveGenerator.isAttacked(pos, pos.getKingSquare(!pos.whiteMove), pos.whiteMove)) {
                pos.unMakeMove(m, u);
                continue;
            }
            any = true;
            int score = -search(pos, depth - 1, -beta, -alpha, ply + 1);
            pos.unMakeMove(m, u);
            if (score >= beta) return score;
            if (score > alpha) alpha = score;
            if (timeUp()) return alpha;
        }
        // With no legal move it is either mate, scored -MATE + ply so that nearer mates rank
        // higher, or stalemate at 0.
        if (!any) return MoveGenerator.inCheck(pos) ? -MATE + ply : 0;
        return pos.halfMoveClock >= 100 ? 0 : alpha;
    }

    private int quiesce(Position pos, int alpha, int beta) {
        int stand = evaluate(pos);
        // The side to move may decline every capture, so the static score is a lower bound and can
        // cut off at once.
        if (stand >= beta) return stand;
        if (stand > alpha) alpha = stand;
        ArrayList<Move> moves = MoveGenerator.pseudoLegalMoves(pos);
        order(pos, moves);
        Position.Undo u = new Position.Undo();
        for (Move m : moves) {
            // Ordering puts captures and promotions before moves keyed 0, so the first
            // non-promotion onto an empty square ends the scan.
            if (pos.board[m.to] == Position.EMPTY && m.flag == 0) break;
            pos.makeMove(m, u);
            if (MoveGenerator.isAttacked(pos, pos.getKingSquare(!pos.whiteMove), pos.whiteMove)) {
                pos.unMakeMove(m, u);
                continue;
            }
            int score = -quiesce(pos, -beta, -alpha);
            pos.unMakeMove(m, u);
            if (score >= beta) return score;
            if (score > alpha) alpha = score;
        }
        return alpha;
    }

    /** Captures and promotions first, most valuable victim by least valuable attacker. */
    private static void order(Position pos, ArrayList<Move> moves) {
        moves.sort((a, b) -> orderKey(pos, b) - orderKey(pos, a));
    }

    private static int orderKey(Position pos, Move m) {
        int victim = Position.pieceType(pos.board[m.to]);
        if (victim == 0 && m.flag == 0) return 0;
        // A pawn (100) taking a queen (900) keys 1000 + 9000 - 10 = 9990 plus the flag term, ahead
        // of a queen taking a pawn at 1000 + 1000 - 90 = 1910.
        return 1000 + VALUE[victim] * 10 + VALUE[Position.pieceType(m.flag)] - VALUE[Position.pieceType(pos.board[m.from])] / 10;
    }

    /** Material and piece-square score from the side to move's view. */
    static int evaluate(Position pos) {
        int score = 0;
        for (int sq = 0; sq < 64; sq++) {
            int p = pos.board[sq];
            if (p == Position.EMPTY) continue;
            boolean white = Position.pieceColor(p) == 0;
            // XOR with 56 mirrors the rank for black, so both sides read the tables from their own
            // side.
            int rel = white ? sq : sq ^ 56;
            int type = Position.pieceType(p);
            int col = rel % 8, row = rel / 8;
            // Integer halving gives 6 on the four middle squares and 0 in the corners; column 3,
            // row 3 gives 6 - 0 - 0 = 6.
            int center = 6 - Math.abs(2 * col - 7) / 2 - Math.abs(2 * row - 7) / 2;
            int v = VALUE[type];
            if (type == Position.PAWN) v += PAWN_PST[rel];
            else if (type == Position.KING) v += KING_PST[rel];
            else if (type == Position.KNIGHT || type == Position.BISHOP) v += center * 5 - (row == 0 ? 10 : 0);
            else v += center * 2;
            score += white ? v : -v;
        }
        // Negated for black, so the score is from the side to move's view, as negamax needs.
        return pos.whiteMove ? score : -score;
    }
}
