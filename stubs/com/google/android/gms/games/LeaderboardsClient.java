// Stand-in for Google Play Games Services (v1)'s LeaderboardsClient: scores are recorded in Games.calls;
// with no signed-in player there is no leaderboards screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        Games.calls.add("submitScore " + leaderboardId + " " + score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.signInRequired();
    }
}
