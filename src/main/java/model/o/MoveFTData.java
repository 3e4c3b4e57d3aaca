package model.o;

/**
 * The match node "ft": the last move's from (f) and to (t) squares and its counter (c).
 */
public class MoveFTData {
  private int f = -1;
  private int t = -1;
  private int c;

  public MoveFTData() {
  }

  public int getF() { return f; }
  public void setF(int f) { this.f = f; }
  public int getT() { return t; }
  public void setT(int t) { this.t = t; }
  public int getC() { return c; }
  public void setC(int c) { this.c = c; }
}
