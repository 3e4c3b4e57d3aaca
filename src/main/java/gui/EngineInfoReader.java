package gui;

import java.io.IOException;

/** Reads a network engine's description; there are none, so the answer is the name alone. */
public class EngineInfoReader {
    public static String[] read(String engineName) throws IOException {
        return new String[]{engineName};
    }
}
