// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
package com.google.android.gms.games.multiplayer;

/**
 * The real Participant is an interface, not a class built here.
 */
public class Participant {
    private final String participantId;
    private final String playerId;
    private final String displayName;
    private final String iconImageUrl;

    public Participant(String participantId, String playerId, String displayName, String iconImageUrl) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }
}
