/*
 * Checks the chess core in four ways. Move generation is tested by perft leaf counts and by
 * hand-picked positions for castling, en passant, promotion, pins and check. Game-end states are
 * tested by playing moves through ChessEngine with a reflective listener. FEN round trips and
 * move-text parsing are tested, and so is the computer player's time use. Every position is built
 * with Position.fromFen, so a parse error fails the test.
 */
package chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;

import engine.ChessEngine;
import gui.GameListener;
import gui.GameListener.GameState;

public class RulesTest {
    /**
     * Written by the proxy listener on every onGameStatus call and read after each play; the call
     * with no moves at 159 relies on the engine reporting a status when the FEN is set.
     */
    private GameListener.GameStatus status;

    /**
     * Counts leaf positions at the given depth. Each legal move is made, counted recursively and
     * then unmade, so unMakeMove must restore the position exactly or later siblings are counted
     * from a corrupted board.
     */
    private static long perft(Position pos, int depth) {
        if (depth == 0) return 1;
        long n = 0;
        // One Undo per recursion level; it is reused across sibling moves because each makeMove
        // and unMakeMove pair completes before the next move.
        Position.Undo u = new Position.Undo();
        for (Move m : new MoveGenerator().generate(pos)) {
            pos.makeMove(m, u);
            n += perft(pos, depth - 1);
            pos.unMakeMove(m, u);
        }
        return n;
    }

    /**
     * Returns moves as coordinate strings such as "e1c1", with a promotion letter appended as in
     * "e7e8q".
     */
    private static ArrayList<String> legal(String fen) throws ChessParseException {
        ArrayList<String> moves = new ArrayList<>();
        for (Move m : new MoveGenerator().generate(Position.fromFen(fen))) moves.add(m.toString());
        return moves;
    }

    /** A game of two humans from the FEN, whose listener keeps the last status; then the moves are played. */
    private ChessEngine play(String fen, String... moves) throws ChessParseException {
        GameListener listener = (GameListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GameListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onGameStatus")) status = (GameListener.GameStatus) args[0];
                    // Every listener method reaches this handler. A proxy returning null for a
                    // primitive return type other than boolean would throw on unboxing, so this
                    // works only while the interface has no other primitive-returning methods.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        ChessEngine game = new ChessEngine(listener);
        game.setFen(fen);
        for (String text : moves) {
            // Each move is parsed against a fresh Position built from getTurnId, which the test at
            // 179 shows is the current FEN.
            Move m = SquareNames.parseMove(Position.fromFen(game.getTurnId()), text);
            // The move text is the failure message, so a rejected or unparsable move is named in
            // the report.
            assertTrue(text, m != null && game.isLegalMove(m));
            game.makeMove(m);
        }
        return game;
    }

    @Test
    public void legalMoves() throws ChessParseException {
        // Expected leaf counts at depths 2, 4 and 3 for positions full of castling, en passant,
        // promotion and pin cases.
        assertEquals(2039, perft(Position.fromFen("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1"), 2));
        assertEquals(43238, perft(Position.fromFen("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1"), 4));
        assertEquals(9467, perft(Position.fromFen("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1"), 3));
        // Castling: not through an attacked square, not without the right.
        ArrayList<String> moves = legal("4k3/8/8/8/8/8/5r2/R3K2R w KQ - 0 1");
        assertTrue(moves.contains("e1c1"));
        assertFalse(moves.contains("e1g1"));
        assertFalse(legal("4k3/8/8/8/8/8/8/R3K2R w K - 0 1").contains("e1c1"));
        // En passant, and not when it uncovers the king.
        assertTrue(legal("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 1").contains("e5d6"));
        // Taking en passant removes both the d5 and e5 pawns from the fifth rank and exposes the
        // king on a5 to the rook on h5.
        assertFalse(legal("8/8/8/K2pP2r/8/8/8/4k3 w - d6 0 1").contains("e5d6"));
        // Promotion to each piece.
        assertEquals(4, legal("8/4P3/8/8/8/8/8/k6K w - - 0 1").stream().filter(s -> s.startsWith("e7e8")).count());
        // A pinned bishop stays; in check only the king's escapes remain.
        assertFalse(legal("4k3/4r3/8/8/8/8/4B3/4K3 w - - 0 1").stream().anyMatch(s -> s.startsWith("e2")));
        // The rook on a1 checks along the first rank; d1 and f1 stay attacked, leaving only d2, e2
        // and f2.
        moves = legal("4k3/8/8/8/8/8/8/r3K3 w - - 0 1");
        assertEquals(3, moves.size());
        assertTrue(MoveGenerator.inCheck(Position.fromFen("4k3/8/8/8/8/8/8/r3K3 w - - 0 1")));
    }

    @Test
    public void gameEnds() throws ChessParseException {
        // Fool's mate; Qh4 on the fourth ply ends the game.
        play(Position.START_FEN, "f3", "e5", "g4", "Qh4#");
        assertEquals(GameState.BLACK_MATE, status.state);
        // Check but not mate, since g6 can block.
        play(Position.START_FEN, "e4", "f5", "Qh5+");
        assertEquals(GameState.ALIVE, status.state);
        play("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        assertEquals(GameState.BLACK_STALEMATE, status.state);
        // The halfmove clock goes from 98 to 99, short of the 100 that triggers the draw.
        play("4k3/8/8/8/8/8/8/R3K3 w - - 98 80", "Ra2");
        assertEquals(GameState.ALIVE, status.state);
        // Here the clock goes from 99 to 100, which gives DRAW_50.
        play("4k3/8/8/8/8/8/8/R3K3 w - - 99 80", "Ra2");
        assertEquals(GameState.DRAW_50, status.state);
        // King and bishop against a lone king, so no mate is possible.
        play("4k3/8/8/8/8/8/8/4KB2 w - - 0 1");
        assertEquals(GameState.DRAW_NO_MATE, status.state);
        // Seven plies bring back the starting position only twice.
        play(Position.START_FEN, "Nf3", "Nf6", "Ng1", "Ng8", "Nf3", "Nf6", "Ng1");
        assertEquals(GameState.ALIVE, status.state);
        // The eighth ply, Ng8, brings back the starting position a third time.
        play(Position.START_FEN, "Nf3", "Nf6", "Ng1", "Ng8", "Nf3", "Nf6", "Ng1", "Ng8");
        assertEquals(GameState.DRAW_REP, status.state);
    }

    @Test
    public void fenAndMoveText() throws ChessParseException {
        for (String fen : new String[]{Position.START_FEN, "r3k2r/8/8/8/8/8/8/R3K2R b Kq - 5 40",
                "rnbqkbnr/ppp1pppp/8/3pP3/8/8/PPPP1PPP/RNBQKBNR w KQkq d6 0 3"}) {
            assertEquals(fen, Position.fromFen(fen).toFen());
        }
        // The en passant field reads e3 after any double push, even with no black pawn able to
        // capture.
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1",
                play(Position.START_FEN, "e2e4").getTurnId());
        // The first string is too short, the second has no white king and the third is not a FEN.
        for (String bad : new String[]{"8/8/8 w - - 0 1", "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQ1BNR w - - 0 1", "x"}) {
            try {
                Position.fromFen(bad);
                fail(bad);
            } catch (ChessParseException expected) {
            }
        }
        // Two white knights on b1 and d1 both reach c3, which makes "Nc3" ambiguous; the d6 en
        // passant and king-side castle are also available.
        Position pos = Position.fromFen("r6k/4P3/8/3pP3/8/8/8/RN1NK2R w KQ d6 0 1");
        assertEquals("e5d6", SquareNames.parseMove(pos, "exd6").toString());
        assertEquals("e1g1", SquareNames.parseMove(pos, "O-O").toString());
        assertEquals("e1g1", SquareNames.parseMove(pos, "0-0").toString());
        assertEquals("e7e8q", SquareNames.parseMove(pos, "e7e8=Q").toString());
        assertEquals("e7e8n", SquareNames.parseMove(pos, "e7e8n").toString());
        // Promotion written by target square only, with the check suffix ignored.
        assertEquals("e7e8r", SquareNames.parseMove(pos, "e8=R+").toString());
        assertEquals("b1c3", SquareNames.parseMove(pos, "Nbc3").toString());
        assertEquals("a1a8", SquareNames.parseMove(pos, "Rxa8+").toString());
        // Ambiguous between the b1 and d1 knights, so parsing returns null.
        assertNull(SquareNames.parseMove(pos, "Nc3"));
        assertNull(SquareNames.parseMove(pos, "e5e4"));
        assertNull(SquareNames.parseMove(pos, "zz"));
        // Squares are numbered rank*8+file from a1 = 0: 43 = 5*8+3 gives file d and the sixth
        // rank.
        assertEquals("d6", SquareNames.squareToString(43));
    }

    @Test
    public void searchFindsMateInOneWithinItsTime() throws ChessParseException {
        // After 1.f3 e5 2.g4, Qh4 is mate and the search must find it.
        assertEquals("d8h4", new ComputerPlayer().findMove(
                Position.fromFen("rnbqkbnr/pppp1ppp/8/4p3/6P1/5P2/PPPPP2P/RNBQKBNR b KQkq g3 0 2"), 900, 2000).toString());
        for (int strength : new int[]{0, 500, 1000}) {
            long start = System.currentTimeMillis();
            Move m = new ComputerPlayer().findMove(Position.fromFen(Position.START_FEN), strength, 300);
            // With 300 as the third argument, each strength must return a move in under 1000 ms of
            // wall-clock time.
            assertTrue(m != null && System.currentTimeMillis() - start < 1000);
        }
    }
}
