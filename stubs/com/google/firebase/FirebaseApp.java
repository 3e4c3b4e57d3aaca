// Stand-in for Firebase's FirebaseApp: the one default app of this process; it keeps the application context
// FirebaseInitProvider hands it at start (the other stand-ins need no setup).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private Context applicationContext;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        getInstance().applicationContext = context.getApplicationContext();
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
