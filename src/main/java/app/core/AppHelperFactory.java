/*
 * Provider that builds a ServerLogInHelper and fills its preference store and downloader fields
 * through AppHelperInjector. newInstance builds a bare helper without those fields, so only get()
 * returns a helper with both fields filled.
 */
package app.core;

import app.download.Downloader;
import javax.inject.Provider;

public final class AppHelperFactory implements Provider {
    private final Provider<PreferenceStore> prefsProvider;
    private final Provider<Downloader> repositoryProvider;
    public AppHelperFactory(Provider<PreferenceStore> prefsProvider,Provider<Downloader> repositoryProvider){
        this.prefsProvider=prefsProvider;
        this.repositoryProvider=repositoryProvider;
    }

    /**
     * Each call creates a new helper and asks both providers for values, so callers never share
     * one helper object.
     */
    @Override
    public ServerLogInHelper get() {
        ServerLogInHelper instance=newInstance();
        AppHelperInjector.injectPrefHelper(instance,prefsProvider.get());
        AppHelperInjector.injectRepository(instance,repositoryProvider.get());
        return instance;
    }
    public static AppHelperFactory create(Provider<PreferenceStore> prefsProvider,Provider<Downloader> repositoryProvider){
        return new AppHelperFactory(prefsProvider,repositoryProvider);
    }
    public static ServerLogInHelper newInstance(){
        return new ServerLogInHelper();
    }
}
