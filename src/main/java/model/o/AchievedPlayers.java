/*
 * Pairs two Achievement records as the public fields p1 and p2.
 */
package model.o;

public class AchievedPlayers {
  public Achievement p1;
  public Achievement p2;

  public AchievedPlayers() {
  }
}
