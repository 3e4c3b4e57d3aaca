// Stand-in for Cloud Functions for Firebase's HttpsCallableReference: the project's callables, done in
// process on the Firestore and Auth stand-ins. updateUserProfile stores the request's keys under the short
// names of the profile document AU/<uid>; addPremiumData sets its purchase time and end; sendNotificationToFcm
// pushes the data to the token stored at token/<ru> (fcm.PushServer) and answers whether it was delivered;
// fetchAssetsCredential answers the emoji store's access token and where its emoji are (emojiserver.EmojiServer).
// Any other name fails.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fcm.PushServer;

public class HttpsCallableReference {
    private static final Map<String, String> PROFILE_KEYS = new HashMap<>();

    static {
        String[] keys = {"name", "n", "photoUrl", "p", "countryCode", "c", "email", "e", "fbId", "fi", "authType", "uat",
                "isVerified", "isV", "phoneNumber", "num", "purchaseTime", "pt", "purchaseEndTime", "pet"};
        for (int i = 0; i < keys.length; i += 2) PROFILE_KEYS.put(keys[i], keys[i + 1]);
    }

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Runs the function in this process and hands back a task that is already complete, unlike the
     * library, which sends the data over HTTPS and completes the task later. Data that is not a
     * Map, such as a list, a string or a number, all of which the library accepts, fails the task
     * with a ClassCastException.
     */
    public Task<HttpsCallableResult> call(Object data) {
        try {
            return Tasks.forResult(new HttpsCallableResult(run((Map<?, ?>) data)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private Object run(Map<?, ?> data) throws FirebaseException {
        switch (name) {
            case "updateUserProfile": {
                Map<String, Object> profile = new HashMap<>();
                for (Map.Entry<?, ?> e : data.entrySet()) {
                    String key = String.valueOf(e.getKey());
                    profile.put(PROFILE_KEYS.containsKey(key) ? PROFILE_KEYS.get(key) : key, e.getValue());
                }
                writeProfile(profile);
                return Collections.singletonMap("message", "Profile updated");
            }
            case "addPremiumData": {
                Map<?, ?> premium = (Map<?, ?>) data.get("premiumData");
                String productId = String.valueOf(premium.get("productId"));
                long days = productId.contains("weekly") ? 7 : productId.contains("half_yearly") ? 182
                        : productId.contains("monthly") ? 30 : 0;
                if (days == 0) throw new FirebaseException("INVALID_ARGUMENT: unknown product " + productId);
                long purchaseTime = ((Number) premium.get("purchaseTime")).longValue();
                Map<String, Object> profile = new HashMap<>();
                profile.put("pt", purchaseTime);
                profile.put("pet", purchaseTime + days * 24L * 60 * 60 * 1000);
                writeProfile(profile);
                return Collections.singletonMap("message", "Premium added until " + profile.get("pet"));
            }
            case "sendNotificationToFcm": {
                DocumentSnapshot token = FirebaseFirestore.getInstance().collection("token")
                        .document(String.valueOf(data.get("ru"))).get().getResult();
                Map<String, String> push = new HashMap<>();
                for (Map.Entry<?, ?> e : data.entrySet()) push.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                return Collections.singletonMap("success", token.exists() && PushServer.send(String.valueOf(token.get("t")), push));
            }
            case "fetchAssetsCredential": {
                // the store's token with a filler character at every 4th place (the app drops them)
                StringBuilder token = new StringBuilder(emojiserver.EmojiServer.TOKEN);
                for (int i = 4; i <= token.length(); i += 4) token.insert(i, '#');
                String emoji = "{\"emoji_access_url\":\"" + emojiserver.EmojiServer.start()
                        + "/contents/animatedemoji\",\"version\":" + emojiserver.EmojiServer.VERSION + "}";
                try {
                    return new org.json.JSONObject().put("accesstoken", new org.json.JSONObject()
                            .put("token", token.toString()).put("token_key", 4)).put("emoji", emoji).toString();
                } catch (org.json.JSONException e) {
                    throw new FirebaseException(e.getMessage());
                }
            }
            default:
                // Failures here are plain FirebaseExceptions with the code only in the message,
                // while the library fails with a FirebaseFunctionsException whose code getCode()
                // gives.
                throw new FirebaseException("NOT_FOUND: no callable named " + name);
        }
    }

    private static void writeProfile(Map<String, Object> fields) throws FirebaseException {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) throw new FirebaseException("UNAUTHENTICATED: no user is signed in");
        FirebaseFirestore.getInstance().collection("AU").document(uid).set(fields, SetOptions.merge());
    }
}
