// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final Activity activity;

    GamesClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * The view is ignored; the real client shows popups over it.
     */
    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }

    /** The extras of the Intent that launched the activity. */
    public Task<Bundle> getActivationHint() {
        return Tasks.forResult(activity.getIntent().getExtras());
    }
}
