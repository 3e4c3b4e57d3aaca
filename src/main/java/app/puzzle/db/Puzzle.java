/*
 * Mutable holder for one puzzle row, with a getter and setter per field; PuzzleDaoImpl binds these
 * fields into its insert and fills a new instance from each cursor row.
 */
package app.puzzle.db;

import java.util.List;

public class Puzzle {
    /**
     * An id of 0 makes PuzzleDaoImpl's insert store NULL for id.
     */
    int id;
    String fen;
    /**
     * Kept as a list here but stored as one text column, converted by Converters on write and
     * read.
     */
    List<String> solutionMoves;
    int totalMoves;
    int played;//0=unplayed 1=unsolved 2=solved
    int type;
    String citation;

    public String getCitation() {
        return citation;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    public String getFen() {
        return fen;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public List<String> getSolutionMoves() {
        return solutionMoves;
    }

    public void setSolutionMoves(List<String> solutionMoves) {
        this.solutionMoves = solutionMoves;
    }

    public int getTotalMoves() {
        return totalMoves;
    }

    public void setTotalMoves(int totalMoves) {
        this.totalMoves = totalMoves;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
