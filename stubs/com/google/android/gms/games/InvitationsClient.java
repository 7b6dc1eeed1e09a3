// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
// It logs the callbacks it is given.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class InvitationsClient {
    InvitationsClient() {
    }

    /**
     * Never called here; the real client passes it incoming invitations.
     */
    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        Log.i("InvitationsClient", "registerInvitationCallback " + callback);
        return Tasks.forResult(null);
    }

    public Task<Boolean> unregisterInvitationCallback(InvitationCallback callback) {
        Log.i("InvitationsClient", "unregisterInvitationCallback " + callback);
        return Tasks.forResult(true);
    }
}
