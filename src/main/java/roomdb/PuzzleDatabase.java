/*
 * Room database for puzzles and puzzle categories, reached through a single process-wide instance.
 * getDatabase builds it lazily with double-checked locking on the class. It registers the version
 * 1 to 2 migration so existing version-1 files are upgraded in place rather than rebuilt. The
 * static two-thread executor is where the repository runs its writes, away from the calling
 * thread.
 */
package roomdb;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.puzzle.db.PuzzleCategoryDao;
import app.puzzle.db.PuzzleDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PuzzleDatabase extends RoomDatabase {
    abstract PuzzleDao puzzleDao();
    abstract PuzzleCategoryDao categoryDao();

    /**
     * With two threads, two submitted tasks can run at the same time, so tasks do not always run
     * in the order they were submitted.
     */
    static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(2);
    /**
     * volatile makes a fully built instance visible to threads that read it outside the
     * synchronized block.
     */
    private static volatile PuzzleDatabase instance;

    // Version 1 -> 2: adds the category table with its unique index and the puzzle citation column
    private static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'puzzle-category' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'puzzleCategory' TEXT,'fileName' TEXT,'totalCount' INTEGER NOT NULL, 'status' INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'index_puzzle-category_puzzleCategory' ON 'puzzle-category' ('puzzleCategory')");
            database.execSQL( " ALTER TABLE puzzle ADD COLUMN 'citation' TEXT " );
        }
    };

    public static PuzzleDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (PuzzleDatabase.class) {
                if (instance == null) {
                    // The application context keeps the long-lived singleton from holding the
                    // caller's Activity. Room resolves the concrete subclass of PuzzleDatabase and
                    // opens the file "chesskingdatadb".
                    instance = Room.databaseBuilder(context.getApplicationContext(), PuzzleDatabase.class, "chesskingdatadb")
                            .addMigrations(migration1To2)
                            .build();
                }
            }
        }
        return instance;
    }
}
