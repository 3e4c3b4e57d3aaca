// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: this process's registration token, made once.
// Making it registers the device with the push service stand-in (fcm.PushServer, started here) and, as the
// real client does for a new token, hands the token to the app's messaging service (NEW_TOKEN intent).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

import fcm.PushServer;

public class FirebaseMessaging {
    private static final String TOKEN = "local-" + UUID.randomUUID();
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
            PushServer.start();
            announceToken();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    private static void announceToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) return;
        PushServer.deliver(context, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setPackage(context.getPackageName()).putExtra("token", TOKEN));
    }
}
