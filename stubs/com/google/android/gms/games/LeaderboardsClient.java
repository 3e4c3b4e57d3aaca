// Stand-in for Google Play Games Services (v1)'s LeaderboardsClient: scores are recorded in Games.calls; the
// leaderboards screen is the host's, opened for a signed-in account.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        Games.calls.add("submitScore " + leaderboardId + " " + score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.answer(account, new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}
