package roomdb;

import android.content.Context;

import androidx.room.g0_2;
import androidx.room.h0_2;

import app.puzzle.db.PuzzleCategoryDao;
import app.puzzle.db.PuzzleDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PuzzleDatabase extends h0_2 {
    abstract PuzzleDao puzzleDao();
    abstract PuzzleCategoryDao categoryDao();

    /**
     * Two threads, so two queued writes may run at the same time or finish out of order.
     */
    static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(2);
    /**
     * Volatile lets the unlocked check in getDatabase see a fully built instance.
     */
    private static volatile PuzzleDatabase instance;

    // Version 1 -> 2: adds the category table with its unique index and the puzzle citation column
    private static final x0.a_2 migration1To2 = new x0.a_2(1, 2) {
        @Override
        public void a(a1.b_2 database) {
            // These columns and this index must match what PuzzleDatabase_Impl creates and checks.
            database.x("CREATE TABLE IF NOT EXISTS 'puzzle-category' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'puzzleCategory' TEXT,'fileName' TEXT,'totalCount' INTEGER NOT NULL, 'status' INTEGER NOT NULL)");
            database.x("CREATE UNIQUE INDEX IF NOT EXISTS 'index_puzzle-category_puzzleCategory' ON 'puzzle-category' ('puzzleCategory')");
            database.x( " ALTER TABLE puzzle ADD COLUMN 'citation' TEXT " );
        }
    };

    public static PuzzleDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (PuzzleDatabase.class) {
                // Rechecked under the lock so two threads that both saw null build only one
                // instance.
                if (instance == null) {
                    instance = g0_2.a(context.getApplicationContext(), PuzzleDatabase.class, "chesskingdatadb")
                            .b(migration1To2)
                            .d();
                }
            }
        }
        return instance;
    }
}
