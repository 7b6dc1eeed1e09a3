// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
// Its builder keeps what it is given; RealTimeMultiplayerClient reads it back.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
    private final Builder b;

    private RoomConfig(Builder b) {
        this.b = b;
    }

    public static Builder builder(RoomUpdateCallback callback) {
        return new Builder(callback);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return b.roomUpdateCallback;
    }

    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
        return b.roomStatusUpdateCallback;
    }

    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
        return b.messageListener;
    }

    public String getInvitationId() {
        return b.invitationId;
    }

    /**
     * Returns the builder's own list, so players added to that builder later also show up here;
     * the real RoomConfig returns a String array.
     */
    public ArrayList<String> getInvitedPlayerIds() {
        return b.invitedPlayerIds;
    }

    public Bundle getAutoMatchCriteria() {
        return b.autoMatchCriteria;
    }

    public static final class Builder {
        private final RoomUpdateCallback roomUpdateCallback;
        private RoomStatusUpdateCallback roomStatusUpdateCallback;
        private OnRealTimeMessageReceivedListener messageListener;
        private String invitationId;
        private final ArrayList<String> invitedPlayerIds = new ArrayList<>();
        private Bundle autoMatchCriteria;

        private Builder(RoomUpdateCallback roomUpdateCallback) {
            this.roomUpdateCallback = roomUpdateCallback;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            roomStatusUpdateCallback = callback;
            return this;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            this.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
