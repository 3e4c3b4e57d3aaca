/*
 * Groups the flags for showing, importing and exporting move text into three nested objects,
 * created once and never replaced.
 */
package gui;

/** How the move text is shown, read and written. */
public class PgnOptions {
    public static class Viewer {
        public boolean variations, comments, nag, headers;
        public int pieceType;
    }

    public static class Import {
        public boolean variations, comments, nag;
    }

    public static class Export {
        public boolean variations, comments, nag, playerAction, clockInfo;
    }

    public final Viewer view = new Viewer();
    public final Import imp = new Import();
    public final Export exp = new Export();
}
