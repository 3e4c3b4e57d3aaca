/*
 * Holds the four file names of a board theme, set through chainable setters that return the same
 * object. getInstance returns one lazily created shared object, so setting a field through it
 * changes what every holder of that instance reads. toString joins the piece, board and theme
 * names with commas.
 */
package app.core;

public class ThemeFiles {
    private static ThemeFiles instance;
    private String pieceFile;
    private String boardFile;
    private String squareFile;
    private String themeName;

    private ThemeFiles() {
    }

    public ThemeFiles setThemeName(String themeName) {
        this.themeName = themeName;
        return this;
    }

    public ThemeFiles setPieceFile(String pieceFile) {
        this.pieceFile = pieceFile;
        return this;
    }

    public ThemeFiles setSquareFile(String squareFile) {
        this.squareFile = squareFile;
        return this;
    }

    public ThemeFiles setBoardFile(String boardFile) {
        this.boardFile = boardFile;
        return this;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getPieceFile() {
        return pieceFile;
    }

    public String getSquareFile() {
        return squareFile;
    }

    public String getBoardFile() {
        return boardFile;
    }

    public static ThemeFiles getInstance() {
        if (instance == null) {
            instance = new ThemeFiles();
        }
        return instance;
    }

    @Override
    public String toString() {
        return pieceFile + "," + boardFile + "," + themeName;
    }

}
