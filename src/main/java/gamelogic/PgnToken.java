/*
 * Holds a tree node with a parent link, and maps numeric annotation codes to their symbols.
 */
package gamelogic;

public class PgnToken {
    /** A node of the move text tree. */
    public static class PgnTokenType {
        PgnTokenType parent;

        public PgnTokenType getParent() {
            return parent;
        }

        /**
         * Codes 1 to 6 get symbols; any other becomes "$" plus the number, e.g. 10 gives "$10".
         */
        public static String nagStr(int nag) {
            switch (nag) {
                case 1: return "!";
                case 2: return "?";
                case 3: return "!!";
                case 4: return "??";
                case 5: return "!?";
                case 6: return "?!";
                default: return "$" + nag;
            }
        }
    }
}
