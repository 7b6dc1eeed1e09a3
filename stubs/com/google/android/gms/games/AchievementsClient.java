// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
// It logs what it is given.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private static final String TAG = "AchievementsClient";

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    /**
     * Nothing is sent; the real client records the unlock on the server.
     */
    public void unlock(String id) {
        Log.i(TAG, "unlock " + id);
    }

    public void increment(String id, int numSteps) {
        Log.i(TAG, "increment " + id + " by " + numSteps);
    }
}
