// Stand-in for Google Identity Services' one-tap SignInClient: beginSignIn gives the account picker as a pending
// intent; the picker's result intent names the chosen account (GoogleSignIn.EXTRA_ACCOUNT), whose ID token the
// credential carries.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Intent picker = new Intent("com.google.android.gms.auth.api.identity.PICK_ACCOUNT");
        return Tasks.forResult(new BeginSignInResult(
                PendingIntent.getActivity(activity, 0, picker, PendingIntent.FLAG_IMMUTABLE)));
    }

    /** A result without an account is the picker closed. */
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String email = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT);
        if (email == null) throw new ApiException(Status.RESULT_CANCELED);
        return new SignInCredential("id-token:" + email);
    }
}
