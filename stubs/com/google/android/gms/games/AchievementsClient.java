// Stand-in for Google Play Games Services (v1)'s AchievementsClient: calls are recorded in Games.calls; the
// achievements screen is the host's, opened for a signed-in account.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void unlock(String id) {
        Games.calls.add("unlock " + id);
    }

    public void increment(String id, int numSteps) {
        Games.calls.add("increment " + id + " " + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.answer(account, new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
