package core;

/**
 * The kind of game on the board (3: online).
 */
public class GameMode {
    public static int type;
}
