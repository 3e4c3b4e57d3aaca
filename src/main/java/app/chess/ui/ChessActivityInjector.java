/*
 * Copies a server login helper and a preference store onto a ChessActivity's fields, overwriting
 * any values set there before.
 */
package app.chess.ui;

import app.core.PreferenceStore;
import app.core.ServerLogInHelper;

/**
 * Assigns the injected helpers to BaseGooglePlayActivity's package-private fields.
 */
public final class ChessActivityInjector {
    public static void inject(ChessActivity instance, ServerLogInHelper serverHelper,
                              PreferenceStore appSettings) {
        instance.serverHelper = serverHelper;
        instance.appSettings = appSettings;
    }
}
