/*
 * Groups a user's Coins, ChessStatistics and UserStrength objects under the short property names
 * c, s and usl, which come from its getters and setters.
 */
package model.l;

import model.o.UserStrength;

public class UserStatsRealDatabase {
  private Coins coins;
  private ChessStatistics statistics;
  private UserStrength userStrength;

  public UserStatsRealDatabase() {
  }

  public Coins getC() {
    return coins;
  }

  public ChessStatistics getS() {
    return statistics;
  }

  public UserStrength getUsl() {
    return userStrength;
  }

  public void setC(Coins coins) {
    this.coins = coins;
  }

  public void setS(ChessStatistics statistics) {
    this.statistics = statistics;
  }

  public void setUsl(UserStrength userStrength) {
    this.userStrength = userStrength;
  }
}
