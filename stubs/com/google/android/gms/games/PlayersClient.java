// Stand-in for Google Play Games Services (v1)'s PlayersClient: no player is signed in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<String> getCurrentPlayerId() {
        return Games.signInRequired();
    }
}
