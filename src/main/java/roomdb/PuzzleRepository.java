/*
 * Single entry point for puzzle and category data over the shared PuzzleDatabase. Write methods
 * post work to the database's two-thread executor and return at once. Read methods return LiveData
 * straight from the DAOs, so Room runs those queries in the background and re-emits when the
 * tables change. Callers get no completion signal or error from writes, and two writes issued
 * close together may finish in either order.
 */
package roomdb;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.puzzle.db.Puzzle;
import app.puzzle.db.PuzzleCategory;
import app.puzzle.db.PuzzleCategoryDao;
import app.puzzle.db.PuzzleDao;

public class PuzzleRepository {
    /**
     * Both DAOs come from the same singleton database, so every repository instance shares one
     * connection pool and executor.
     */
    private final PuzzleDao puzzleDao;
    private final PuzzleCategoryDao categoryDao;

    public PuzzleRepository(Context context) {
        PuzzleDatabase db = PuzzleDatabase.getDatabase(context);
        puzzleDao = db.puzzleDao();
        categoryDao = db.categoryDao();
    }

    // ===== Puzzle operations =====
    public void addPuzzles(List<Puzzle> puzzleList) {
        // The list is inserted later on an executor thread, so callers should not modify it after
        // this call.
        PuzzleDatabase.databaseExecutor.execute(() -> this.insertPuzzles(puzzleList));
    }
    private void insertPuzzles(List<Puzzle> puzzles) {
        puzzleDao.insert(puzzles);
    }

    /**
     * Despite the name, this runs puzzleDao.markSolved(id) on the executor; no row is deleted in
     * this class.
     */
    public void removePuzzle(int id) {
        PuzzleDatabase.databaseExecutor.execute(() -> this.deletePuzzleById(id));
    }
    private void deletePuzzleById(int id) {
        puzzleDao.markSolved(id);
    }

    /**
     * Runs puzzleDao.markUnsolved(id) on the executor.
     */
    public void markPuzzlePlayed(int id) {
        PuzzleDatabase.databaseExecutor.execute(() -> this.updatePuzzlePlayed(id));
    }
    private void updatePuzzlePlayed(int id) {
        puzzleDao.markUnsolved(id);
    }

    public LiveData<Integer> getPuzzleCount() {
        return puzzleDao.observeCount();
    }

    /**
     * Emits whatever observeSolved returns, and updates again after the puzzle table changes.
     */
    public LiveData<Puzzle> getPuzzle() {
        return puzzleDao.observeSolved();
    }

    /**
     * Count of puzzles with the given totalMoves, for example 3, kept current as rows change.
     */
    public LiveData<Integer> getPuzzleCountFor(int totalMoves) {
        return puzzleDao.observeCountByTotalMoves(totalMoves);
    }

    // ===== Category operations =====
    public void addCategories(List<PuzzleCategory> categories) {
        PuzzleDatabase.databaseExecutor.execute(() -> this.insertCategories(categories));
    }
    private void insertCategories(List<PuzzleCategory> categories) {
        categoryDao.insert(categories);
    }

    /**
     * Categories with the given status; the list refreshes after changeCategoryStatus updates a
     * row.
     */
    public LiveData<List<PuzzleCategory>> getCategories(int status) {
        return categoryDao.observeByStatus(status);
    }

    public void changeCategoryStatus(int id, int status) {
        PuzzleDatabase.databaseExecutor.execute(() -> this.updateCategoryStatus(id, status));
    }
    private void updateCategoryStatus(int id, int status) {
        categoryDao.updateStatus(id, status);
    }
}
