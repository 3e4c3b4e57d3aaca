// Stand-in for Google Play Games Services (v1)'s AchievementsClient: calls are recorded in Games.calls;
// with no signed-in player there is no achievements screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    AchievementsClient() {
    }

    public void unlock(String id) {
        Games.calls.add("unlock " + id);
    }

    public void increment(String id, int numSteps) {
        Games.calls.add("increment " + id + " " + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.signInRequired();
    }
}
