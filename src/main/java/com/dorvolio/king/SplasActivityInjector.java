package com.dorvolio.king;

import app.core.PrefHelper;

/**
 * Assigns the injected PrefHelper to the package-private prefs field.
 */
public final class SplasActivityInjector {
    public static void setActivityPrefs(SplasActivity instance,
                                        PrefHelper prefs) {
        instance.prefs = prefs;
    }
}
