/*
 * Writes a three-line puzzle file into a temporary folder and points the storage property at that
 * folder. It then runs the downloader against a real Room repository and checks the stored puzzles
 * and the total saved in preferences. Room and LiveData answer asynchronously, so each check goes
 * through await, which polls while draining the main looper.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.AppHelperInjector;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;
import app.puzzle.db.Puzzle;
import roomdb.PuzzleRepository;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PuzzleDownloaderTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** Observes until the value passes the test (Room answers on its own threads). */
    private static <T> T await(LiveData<T> data, Predicate<T> done) throws InterruptedException {
        // Holds the latest value the observer delivered; it stays null until the first delivery.
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = seen::set;
        data.observeForever(observer);
        // Gives up after 1000 rounds of 10 ms, about ten seconds, and then returns whatever was
        // last seen, so a stuck query fails the assertion instead of hanging the test.
        for (int i = 0; i < 1000 && !done.test(seen.get()); i++) {
            Thread.sleep(10);
            // LiveData calls observers on the main thread, and Robolectric's main looper only runs
            // posted work when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        data.removeObserver(observer);
        return seen.get();
    }

    @Test
    public void goodLinesAreStoredAndABadLineIsSkipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore(app);
        // Each line is a FEN, then "@", then moves joined by "~"; the middle line has no "@"
        // section and is the one expected to be dropped.
        Files.write(new File(storage.newFolder("puzzlesnew"), "test.txt").toPath(), (
                "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1@a1a8\n"
                        + "no position here\n"
                        + "7k/8/8/8/8/8/8/K7 w - - 0 1@a1a2~h8g8~a2a3\n").getBytes());
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        PuzzleRepository repo = new PuzzleRepository(app);
        ServerLogInHelper server = new ServerLogInHelper();
        // The downloader must write its count into this same prefs object, because the last
        // assertion reads the total back from it.
        AppHelperInjector.injectPrefHelper(server, prefs);

        PuzzleDownloader.getInstance().downloadPuzzles(server, repo, "test.txt");

        // The first line, a mate in one, is the current puzzle; the bad line is not stored.
        Puzzle current = await(repo.getPuzzle(), p -> p != null);
        assertEquals("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", current.getFen());
        // Two rows are expected, lines one and three; the predicate waits until the count is
        // positive, not until it is exactly two.
        assertEquals(Integer.valueOf(2), await(repo.getPuzzleCount(), n -> n != null && n > 0));
        // Only the third line carries three moves (a1a2, h8g8, a2a3), so one puzzle is expected
        // for the argument 3.
        assertEquals(Integer.valueOf(1), await(repo.getPuzzleCountFor(3), n -> n != null && n > 0));
        assertEquals(2, prefs.getTotalPuzzleCount());
    }
}
