/*
 * Describes one move for the Realtime Database: a count, start and end times, a session key, a
 * state value and token data from which the piece type is read. toMap writes only pt, st, c, t1
 * and t2, and st is always the server timestamp. Calling getPt also stores the derived piece type
 * through setPt.
 */
package model.o;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

public class MoveOl {
  private int count;
  private TokenData tokenData;
  private String pieceType;
  private String sessionKey;
  private Object state;
  private long startTime;
  private long endTime;

  // Derived from the first character of the token data's T9 value
  public String getPt() {
    // A missing tokenData falls back to a new TokenData, so the T9 value of that default object is
    // read.
    TokenData td = tokenData == null ? new TokenData() : tokenData;
    String p = String.valueOf(td.getT9().charAt(0));
    // Caches the derived value in pieceType, which has no getter of its own, so pt is always
    // recomputed.
    setPt(p);
    return p;
  }


  @Exclude
  public Map<String, Object> toMap() {
    // pt, c, t1 and t2 use the same names that object serialization derives from the getters, so
    // both ways of writing agree on them.
    Map<String, Object> map = new HashMap<>();
    map.put("pt", getPt());
    // Always ServerValue.TIMESTAMP, never the state field. sessionKey and tokenData are not written.
    map.put("st", ServerValue.TIMESTAMP);
    map.put("c", getC());
    map.put("t1", getT1());
    map.put("t2", getT2());
    return map;
  }

  public int getC() {
    return count;
  }

  public TokenData getD() {
    return tokenData;
  }


  public String getSk() {
    return sessionKey;
  }

  public Object getSt() {
    return state;
  }

  public long getT1() {
    return startTime;
  }

  public long getT2() {
    return endTime;
  }

  public void setC(int count) {
    this.count = count;
  }

  public void setD(TokenData tokenData) {
    this.tokenData = tokenData;
  }

  public void setPt(String pieceType) {
    this.pieceType = pieceType;
  }

  public void setSk(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  public void setSt(Object state) {
    this.state = state;
  }

  public void setT1(long startTime) {
    this.startTime = startTime;
  }

  public void setT2(long endTime) {
    this.endTime = endTime;
  }
}
