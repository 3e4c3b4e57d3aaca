/*
 * Wraps a single GameData2 under the property name key.
 */
package model.o;

public class GameData {
  GameData2 key;

  public GameData2 getKey() {
    return key;
  }

  public void setKey(GameData2 key) {
    this.key = key;
  }
}
