package model.o;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * The match node "rs": the result type (i), the player key it names (k) and its counter (c).
 */
public class ResultData {
  private int c;
  private String k;
  private int i;

  public ResultData() {
  }

  public int getC() { return c; }
  public void setC(int c) { this.c = c; }
  public String getK() { return k; }
  public void setK(String k) { this.k = k; }
  public int getI() { return i; }
  public void setI(int i) { this.i = i; }

  @Exclude
  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("c", c);
    map.put("k", k);
    map.put("i", i);
    return map;
  }
}
