/*
 * Provider-style factory whose lazily created singleton, kept in a nested holder class, returns a
 * fresh AnimatedEmojiManager on every get or create call.
 */
package app.core;

import javax.inject.Provider;

public final class AnimatedEmojiFactory implements Provider {

    public static AnimatedEmojiFactory getInstance() {
        return AnimatedEmojiFactory.InstanceHolder.INSTANCE;
    }

    public static AnimatedEmojiManager create() {
        return new AnimatedEmojiManager();
    }

    @Override
    public AnimatedEmojiManager get() {
        return create();
    }

    private static final class InstanceHolder {
        private static final AnimatedEmojiFactory INSTANCE = new AnimatedEmojiFactory();
    }
}
