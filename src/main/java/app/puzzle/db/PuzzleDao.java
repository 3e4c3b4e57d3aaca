package app.puzzle.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PuzzleDao {
    //Insert puzzles into db
    void insert(List<Puzzle> puzzles);

    //puzzle count
    LiveData<Integer> observeCountByTotalMoves(int totalMoves);

    /**
     * Counts every puzzle, whatever its totalMoves.
     */
    LiveData<Integer> observeCount();

    //observe a solved puzzle
    LiveData<Puzzle> observeSolved();

    /**
     * Sets played to 2, so the puzzle can show up in observeSolved.
     */
    void markSolved(int id);

    /**
     * Sets played to 1.
     */
    void markUnsolved(int id);


}
