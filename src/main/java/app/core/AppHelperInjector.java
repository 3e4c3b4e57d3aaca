/*
 * Static setters that write a PreferenceStore and a Downloader straight into a ServerLogInHelper's
 * fields.
 */
package app.core;

import app.download.Downloader;

public final class AppHelperInjector {

    public static void injectPrefHelper(ServerLogInHelper t,PreferenceStore prefHelper){
        t.localStore=prefHelper;
    }
    public static void injectRepository(ServerLogInHelper t, Downloader repository){
        t.assetManager=repository;
    }
}
