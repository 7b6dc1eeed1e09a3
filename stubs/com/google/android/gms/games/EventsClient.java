// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
// It logs what it is given.
package com.google.android.gms.games;

import android.util.Log;

public class EventsClient {
    EventsClient() {
    }

    /**
     * Sent nowhere, unlike the real client.
     */
    public void increment(String eventId, int incrementAmount) {
        Log.i("EventsClient", "increment " + eventId + " by " + incrementAmount);
    }
}
