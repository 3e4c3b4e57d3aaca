package gui;

/** Packs a saved game for the instance state; the game's bytes are already compact, so they pass unchanged. */
public class GameStateCodec {
    public byte[] encode(byte[] data) {
        return data;
    }

    public byte[] decode(byte[] data) {
        return data;
    }
}
