// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * The real Room is an interface and also names auto-matching, active and deleted statuses.
 */
public class Room {
    public static final int STATUS_INVITING = 0;
    public static final int STATUS_CONNECTING = 2;

    private final String roomId;
    private final int status;
    private final ArrayList<Participant> participants;

    public Room(String roomId, int status, ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.status = status;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants) ids.add(p.getParticipantId());
        return ids;
    }

    /** The id in this room of the given player, or null when the player is not in it. */
    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId)) return p.getParticipantId();
        }
        return null;
    }
}
