package gui;

import android.app.Activity;
import android.content.SharedPreferences;

/** Engine configuration from the preferences: the in-process engine needs none. */
public class EngineConfig {
    /** A notice from an engine. */
    public static class EngineEvent {
    }

    public static void applyPrefs(Activity activity, SharedPreferences prefs) {
    }
}
