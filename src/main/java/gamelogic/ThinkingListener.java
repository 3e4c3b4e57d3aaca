package gamelogic;

public class ThinkingListener {
    /** Receives the move text token by token (types: 0 string .. 9 move, 10 comment, 11 end). */
    public interface ThinkingCallback {
        void onToken(PgnToken.PgnTokenType node, int type, String text);

        void onActiveMove(PgnToken.PgnTokenType node);

        void clear();

        boolean isComplete();
    }
}
