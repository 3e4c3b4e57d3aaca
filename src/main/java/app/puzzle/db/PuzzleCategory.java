/*
 * Mutable holder for one row of the puzzle-category table, written and read field by field by
 * PuzzleCategoryDaoImpl.
 */
package app.puzzle.db;

public class PuzzleCategory {
    /**
     * An id of 0 is inserted as NULL by PuzzleCategoryDaoImpl.
     */
    int id;
    String puzzleCategory;
    String fileName;
    int totalCount;

    /**
     * Written by updateStatus and compared for equality in observeByStatus.
     */
    int status;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPuzzleCategory() {
        return puzzleCategory;
    }

    public void setPuzzleCategory(String puzzleCategory) {
        this.puzzleCategory = puzzleCategory;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
