/*
 * Contract for storing puzzle categories, watching those with a given status, and changing one
 * category's status.
 */
package app.puzzle.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PuzzleCategoryDao {
    void insert(List<PuzzleCategory> puzzleCategories);

    //Observe puzzleCategories of specified status
    LiveData<List<PuzzleCategory>> observeByStatus(int status);

    void updateStatus(int id,int status);
}
