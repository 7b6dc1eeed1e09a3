// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
// It logs what it is given.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    /**
     * Nothing is sent; the real client posts the score.
     */
    public void submitScore(String leaderboardId, long score) {
        Log.i("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
    }
}
