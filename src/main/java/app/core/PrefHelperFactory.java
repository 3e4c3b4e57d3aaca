/*
 * Provider that builds a new PreferenceStore from the context given by its context provider on
 * each get() call; because the store's constructor records itself as the static instance, each
 * call replaces that instance.
 */
package app.core;

import android.content.Context;

import javax.inject.Provider;

public final class PrefHelperFactory implements Provider {
    private final Provider<Context> contextProvider;

    public PrefHelperFactory(Provider<Context> contextProvider){
        this.contextProvider=contextProvider;
    }

    public static PrefHelperFactory create(Provider<Context> provider){
        return new PrefHelperFactory(provider);
    }
    public static PreferenceStore newInstance(Context context){
        return new PreferenceStore(context);
    }

    @Override
    public PreferenceStore get() {
        return newInstance(contextProvider.get());
    }
}
