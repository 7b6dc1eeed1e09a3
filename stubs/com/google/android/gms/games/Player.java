// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
package com.google.android.gms.games;

/**
 * Real Player is an interface.
 */
public class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
