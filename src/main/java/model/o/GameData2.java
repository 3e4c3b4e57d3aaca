/*
 * Groups the parts ft, dnk, cp, mc, prc, msg and rs as package-private fields without accessors.
 */
package model.o;

import java.util.Map;

public class GameData2 {
  MoveFTData ft;
  DrawRequest dnk;
  Map<String, Object> cp;
  MoveOl mc;
  PromoteData prc;
  MsgData msg;
  ResultData rs;

  public GameData2() {
  }
}
