/*
 * Builds three process-wide providers in dependency order (preferences, then downloader, then
 * server helper), each wrapped by single. The inject methods pull instances from them into screens
 * and services. The preference provider is handed to both later factories, and the downloader
 * provider to the helper factory.
 */
package com.dorvolio.king;

import android.content.Context;

import javax.inject.Provider;

import app.chess.ui.ChessActivity;
import app.chess.ui.ChessActivityInjector;
import app.core.AppHelperFactory;
import app.core.PrefHelperFactory;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;
import app.download.Downloader;
import app.download.DownloaderFactory;
import notifications.MyFirebaseMessagingService;
import notifications.MyFirebaseMessagingServiceInjector;

/**
 * Hand-written dependency wiring: one preference store, downloader and server helper for the
 * process, built by the factories and handed on by the injectors.
 */
public class AppComponent {

    private final Provider<PreferenceStore> prefsProvider;
    private final Provider<ServerLogInHelper> serverHelperProvider;

    AppComponent(Context context) {
        // prefsProvider is assigned before the other two providers are built, because both
        // factories receive it.
        prefsProvider = single(PrefHelperFactory.create(() -> context));
        Provider<Downloader> downloaderProvider = single(DownloaderFactory.create(prefsProvider));
        serverHelperProvider = single(AppHelperFactory.create(prefsProvider, downloaderProvider));
    }

    /**
     * Wraps a factory so that its first get result is stored and returned on every later get.
     */
    private static <T> Provider<T> single(Provider<T> factory) {
        return new Provider<T>() {
            private T instance;

            @Override
            public synchronized T get() {
                // A null result is not stored, so the factory runs again on the next get.
                // synchronized keeps two concurrent first calls from building two instances.
                if (instance == null) {
                    instance = factory.get();
                }
                return instance;
            }
        };
    }

    public void inject(SplasActivity activity) {
        // The splash screen receives only the preference store.
        SplasActivityInjector.setActivityPrefs(activity, prefsProvider.get());
    }

    private app.viewmodel.ViewModelFactory viewModelFactory;

    /**
     * The online game screens share one view model factory (and so one MatchViewModel).
     */
    public void inject(multiplayer.BaseFragment fragment) {
        // The factory is made on the first fragment injection only, and later fragments reuse it.
        if (viewModelFactory == null) {
            viewModelFactory = new app.viewmodel.ViewModelFactory(new app.viewmodel.MatchViewModel(),
                    new app.viewmodel.ProfileViewModel());
        }
        multiplayer.GameFragmentInjector.inject(fragment, prefsProvider.get(), serverHelperProvider.get(),
                viewModelFactory, app.core.AnimatedEmojiFactory.create());
    }

    public void inject(ChessActivity activity) {
        ChessActivityInjector.inject(activity, serverHelperProvider.get(), prefsProvider.get());
    }

    public void inject(MyFirebaseMessagingService service) {
        MyFirebaseMessagingServiceInjector.injectSession(service, serverHelperProvider.get());
    }
}
