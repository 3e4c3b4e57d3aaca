package model.o;

/**
 * The match node "prc": the promotion piece (p) and its counter (c).
 */
public class PromoteData {
  private int c;
  private int p;

  public PromoteData() {
  }

  public int getC() { return c; }
  public void setC(int c) { this.c = c; }
  public int getP() { return p; }
  public void setP(int p) { this.p = p; }
}
