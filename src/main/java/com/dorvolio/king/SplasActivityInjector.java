package com.dorvolio.king;

import app.core.PreferenceStore;

/**
 * Assigns the injected PreferenceStore to the package-private prefs field.
 */
public final class SplasActivityInjector {
    public static void setActivityPrefs(SplasActivity instance,
                                        PreferenceStore prefs) {
        instance.prefs = prefs;
    }
}
