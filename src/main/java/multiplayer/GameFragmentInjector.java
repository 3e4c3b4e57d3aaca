/*
 * Copies injected helpers into the online game screens' fields. Any BaseFragment receives the two
 * shared fields, the preferences and the server helper. After that, the first matching screen type
 * receives its own view-model factory, and some also receive the emoji manager.
 */
package multiplayer;

import app.core.AnimatedEmojiManager;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;
import app.viewmodel.ViewModelFactory;

/**
 * Assigns the injected helpers to the online game screens' package-private fields.
 */
public final class GameFragmentInjector {

    private GameFragmentInjector() {
    }

    public static void inject(BaseFragment fragment, PreferenceStore prefs, ServerLogInHelper serverHelper,
                              ViewModelFactory factory, AnimatedEmojiManager emojiManager) {
        fragment.userSession = prefs;
        fragment.serverLogInHelper = serverHelper;
        // The branches are checked in order and only the first match runs. A fragment of none of
        // these types keeps only the two shared fields. MultiplayerFragment2 and the tournament
        // screen take the same arguments under the field names factory and emojiHelper.
        if (fragment instanceof OnlineChessFragment) {
            ((OnlineChessFragment) fragment).viewModelFactory = factory;
        } else if (fragment instanceof MultiplayerFragment) {
            ((MultiplayerFragment) fragment).viewModelFactory = factory;
            ((MultiplayerFragment) fragment).emojiManager = emojiManager;
        } else if (fragment instanceof MultiplayerFragment2) {
            ((MultiplayerFragment2) fragment).factory = factory;
            ((MultiplayerFragment2) fragment).emojiManager = emojiManager;
        } else if (fragment instanceof MultiplayerTournamentFragment) {
            ((MultiplayerTournamentFragment) fragment).viewModelFactory = factory;
            ((MultiplayerTournamentFragment) fragment).emojiHelper = emojiManager;
        }
    }
}
