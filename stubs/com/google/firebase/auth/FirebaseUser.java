// Stand-in for Firebase Auth's FirebaseUser: an in-memory account with a random uid and its linked providers.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The uid is 28 random letters and digits made on the device, and the display name and photo URL
 * are always null, whereas Firebase gets the uid from its server and the profile from linked
 * providers.
 */
public class FirebaseUser {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String uid;
    private final List<UserInfo> providerData = new ArrayList<>();
    private String email;
    private String phoneNumber;

    FirebaseUser() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 28; i++) b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        uid = b.toString();
    }

    public String getUid() {
        return uid;
    }

    /** Anonymous while no provider is linked. */
    public boolean isAnonymous() {
        return providerData.isEmpty();
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        Exception error = credential.check();
        if (error != null) return Tasks.forException(error);
        FirebaseUser owner = FirebaseAuth.accounts.get(credential.key());
        if (owner != null && owner != this)
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        link(credential);
        return Tasks.forResult(result());
    }

    /**
     * Unlinking a provider that is not linked still succeeds here, where Firebase fails the task.
     */
    public Task<AuthResult> unlink(String provider) {
        providerData.removeIf(p -> p.getProviderId().equals(provider));
        FirebaseAuth.accounts.entrySet().removeIf(e -> e.getValue() == this && e.getKey().startsWith(provider + ":"));
        if (provider.equals("phone")) phoneNumber = null;
        if (provider.equals("password")) email = null;
        return Tasks.forResult(result());
    }

    void link(AuthCredential credential) {
        FirebaseAuth.accounts.put(credential.key(), this);
        if (credential.provider.equals("phone")) phoneNumber = credential.id;
        if (credential.provider.equals("password")) email = credential.id;
        providerData.removeIf(p -> p.getProviderId().equals(credential.provider));
        providerData.add(new UserInfo() {
            @Override
            public String getProviderId() {
                return credential.provider;
            }

            @Override
            public String getDisplayName() {
                return null;
            }

            @Override
            public Uri getPhotoUrl() {
                return null;
            }
        });
    }

    AuthResult result() {
        return () -> this;
    }
}
