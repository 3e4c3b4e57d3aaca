/*
 * Pairs a user id with that user's UserStatsFirestore record. The no-argument constructor sets uId
 * to "" but leaves stats null.
 */
package model.o;

import model.l.UserStatsFirestore;

public class OpponentStats {
  private String uId;
  private UserStatsFirestore stats;

  public OpponentStats() {
    this.uId = "";
  }

  public OpponentStats(String uId, UserStatsFirestore stats) {
    this.uId = uId;
    this.stats = stats;
  }

  public UserStatsFirestore getStats() {
    return stats;
  }

  public String getuId() {
    return uId;
  }

  public void setStats(UserStatsFirestore stats) {
    this.stats = stats;
  }

  public void setuId(String uId) {
    this.uId = uId;
  }
}
