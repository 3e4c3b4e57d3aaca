package roomdb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.puzzle.db.Puzzle;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PuzzleRepositoryTest {

    /** Observes until the value passes the test (Room answers on its own threads). */
    public static <T> T await(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = seen::set;
        data.observeForever(observer);
        for (int i = 0; i < 300 && !done.test(seen.get()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        data.removeObserver(observer);
        return seen.get();
    }

    /** Empties the tables, which the database (one per process) keeps between tests. */
    public static void clear(PuzzleDatabase db) throws Exception {
        PuzzleDatabase.databaseExecutor.submit(db::clearAllTables).get();
    }

    private static Puzzle puzzle(String fen, int played, String... moves) {
        Puzzle p = new Puzzle();
        p.setFen(fen);
        p.setSolutionMoves(Arrays.asList(moves));
        p.setTotalMoves(moves.length);
        p.setPlayed(played);
        return p;
    }

    @Test
    public void currentPuzzleAndSolvedMovesOnToTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        clear(PuzzleDatabase.getDatabase(app));
        PuzzleRepository repo = new PuzzleRepository(app);
        repo.addPuzzles(Arrays.asList(
                puzzle("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", 2, "a1a8"),
                puzzle("k7/8/1K6/8/8/8/8/7R w - - 0 1", 0, "h1h8"),
                puzzle("7k/8/8/8/8/8/8/K7 w - - 0 1", 0, "a1a2", "h8g8", "a2a3")));

        Puzzle current = await(repo.getPuzzle(), p -> p != null);
        assertEquals("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", current.getFen());
        assertEquals(Arrays.asList("a1a8"), current.getSolutionMoves());
        assertEquals(1, current.getTotalMoves());

        // What the puzzle screen does on a win: this one done (1), the next one current (2).
        int id = current.getId();
        repo.markPuzzlePlayed(id);
        repo.removePuzzle(id + 1);
        Puzzle next = await(repo.getPuzzle(), p -> p != null && p.getId() == id + 1);
        assertEquals("k7/8/1K6/8/8/8/8/7R w - - 0 1", next.getFen());
        assertEquals(2, next.getPlayed());
        assertEquals(Integer.valueOf(3), await(repo.getPuzzleCount(), n -> n != null));
    }
}
