/*
 * Carries the outcome of a chess game: whether it is over, whether it is a draw and whether white
 * won, plus a goString.
 */
package model.o;

public class ChessWinnerInfo {
  /**
   * Has no access modifier, unlike the other fields, so classes in model.o can read it directly.
   */
  String goString;
  private boolean isDraw;
  private boolean isGameOver;
  private boolean isWhiteWin;

  public String getGoString() {
    return goString;
  }

  public boolean isDraw() {
    return isDraw;
  }

  public boolean isGameOver() {
    return isGameOver;
  }

  public boolean isWhiteWin() {
    return isWhiteWin;
  }

  public void setDraw(boolean draw) {
    isDraw = draw;
  }

  public void setGameOver(boolean gameOver) {
    isGameOver = gameOver;
  }

  public void setGoString(String goString) {
    this.goString = goString;
  }

  public void setWhiteWin(boolean whiteWin) {
    isWhiteWin = whiteWin;
  }
}
