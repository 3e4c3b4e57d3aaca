// Stand-in for Firebase Auth's FirebaseAuth: accounts kept in memory in this process (anonymous, credential
// and email sign-in); auth state listeners are posted to the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    /** "providerId:token" -> the account it signs in to. */
    static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** For tests: forgets all accounts, listeners and the signed-in user. */
    public static synchronized void reset() {
        accounts.clear();
        passwords.clear();
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInAnonymously() {
        return signedIn(new FirebaseUser());
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Exception error = credential.check();
        if (error != null) return Tasks.forException(error);
        FirebaseUser user = accounts.get(credential.key());
        if (user == null) {
            user = new FirebaseUser();
            user.link(credential);
        }
        return signedIn(user);
    }

    /** The first sign-in with an email creates its account with that password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String known = passwords.get(email);
        if (known != null && !known.equals(password))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        passwords.put(email, password);
        return signInWithCredential(new AuthCredential("password", email));
    }

    public void signOut() {
        setUser(null);
    }

    public void useEmulator(String host, int port) {
    }

    /**
     * As a server answers: the caller's task completes first, then the state listeners hear of the change
     * (the project seeds a new account's profile in the task's listener, and the state listener publishes it).
     */
    private Task<AuthResult> signedIn(FirebaseUser user) {
        TaskCompletionSource<AuthResult> done = new TaskCompletionSource<>();
        boolean changed = user != currentUser;
        currentUser = user;
        new Handler(Looper.getMainLooper()).post(() -> {
            done.setResult(user.result());
            if (changed) for (AuthStateListener l : listeners) notify(l);
        });
        return done.getTask();
    }

    private void setUser(FirebaseUser user) {
        if (user == currentUser) return;
        currentUser = user;
        for (AuthStateListener l : listeners) notify(l);
    }

    private void notify(AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(l)) l.onAuthStateChanged(this);
        });
    }
}
