// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
// Rooms are made here at once: create gives a room of the player and the invitees, join the
// invitation's room of the player; each reports to the config's RoomUpdateCallback.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.UUID;

public class RealTimeMultiplayerClient {
    private final GoogleSignInAccount account;

    RealTimeMultiplayerClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> create(RoomConfig config) {
        ArrayList<Participant> participants = new ArrayList<>();
        participants.add(new Participant("p_" + account.getId(), account.getId(), account.getDisplayName(), null));
        for (String id : config.getInvitedPlayerIds()) participants.add(new Participant("p_" + id, id, null, null));
        Room room = new Room(UUID.randomUUID().toString(), Room.STATUS_INVITING, participants);
        // The callback runs before create returns, unlike the real client, which reports later
        // through the service.
        config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room);
        return Tasks.forResult(null);
    }

    public Task<Void> join(RoomConfig config) {
        ArrayList<Participant> participants = new ArrayList<>();
        participants.add(new Participant("p_" + account.getId(), account.getId(), account.getDisplayName(), null));
        Room room = new Room(config.getInvitationId(), Room.STATUS_CONNECTING, participants);
        // The joined room holds only this player, while the real one also lists the others already
        // in it.
        config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, room);
        return Tasks.forResult(null);
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
        return Tasks.forResult(null);
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room_id", room.getRoomId())
                .putStringArrayListExtra("participant_ids", room.getParticipantIds())
                .putExtra("min_participants_to_start", minParticipantsToStart));
    }
}
