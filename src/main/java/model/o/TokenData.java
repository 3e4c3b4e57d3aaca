package model.o;

import java.util.Objects;

/**
 * A position as the match node "d" holds it: t1 to t8 are the FEN ranks from 8 down to 1, t9 the
 * rest of the FEN (side to move first). A new TokenData is the starting position.
 */
public class TokenData {
  private static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
  private String t1, t2, t3, t4, t5, t6, t7, t8, t9;

  public TokenData() {
    this(START_FEN);
  }

  private TokenData(String fen) {
    String[] parts = fen.trim().split(" ", 2);
    String[] r = parts[0].split("/");
    t1 = r[0]; t2 = r[1]; t3 = r[2]; t4 = r[3]; t5 = r[4]; t6 = r[5]; t7 = r[6]; t8 = r[7];
    t9 = parts.length > 1 ? parts[1] : "w";
  }

  public static TokenData fromFen(String fen) {
    return new TokenData(fen);
  }

  /**
   * A null TokenData gives the starting position.
   */
  public static String toFen(TokenData d) {
    if (d == null)
      d = new TokenData();
    return d.t1 + '/' + d.t2 + '/' + d.t3 + '/' + d.t4 + '/' + d.t5 + '/' + d.t6 + '/' + d.t7 + '/' + d.t8 + ' ' + d.t9;
  }

  public static boolean isEqual(String a, String b) {
    return Objects.equals(a, b);
  }

  public String getT1() { return t1; }
  public String getT2() { return t2; }
  public String getT3() { return t3; }
  public String getT4() { return t4; }
  public String getT5() { return t5; }
  public String getT6() { return t6; }
  public String getT7() { return t7; }
  public String getT8() { return t8; }
  public String getT9() { return t9; }
  public void setT1(String t1) { this.t1 = t1; }
  public void setT2(String t2) { this.t2 = t2; }
  public void setT3(String t3) { this.t3 = t3; }
  public void setT4(String t4) { this.t4 = t4; }
  public void setT5(String t5) { this.t5 = t5; }
  public void setT6(String t6) { this.t6 = t6; }
  public void setT7(String t7) { this.t7 = t7; }
  public void setT8(String t8) { this.t8 = t8; }
  public void setT9(String t9) { this.t9 = t9; }
}
