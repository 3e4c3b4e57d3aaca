package notifications;

import app.core.ServerLogInHelper;

/**
 * Assigns the injected server helper to MyFirebaseMessagingService's package-private field.
 */
public final class MyFirebaseMessagingServiceInjector {
    public static void injectSession(MyFirebaseMessagingService instance, ServerLogInHelper session) {
        instance.session = session;
    }
}
