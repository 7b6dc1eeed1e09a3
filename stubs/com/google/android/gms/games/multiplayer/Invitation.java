// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The real Invitation is an interface obtained from the service, not built by a public
 * constructor.
 */
public class Invitation implements Parcelable {
    private final String invitationId;
    private final Participant inviter;
    private final long creationTimestamp;

    public Invitation(String invitationId, Participant inviter, long creationTimestamp) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.creationTimestamp = creationTimestamp;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
        out.writeLong(creationTimestamp);
        out.writeString(inviter.getParticipantId());
        out.writeString(inviter.getPlayerId());
        out.writeString(inviter.getDisplayName());
        out.writeString(inviter.getIconImageUrl());
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            String id = in.readString();
            long time = in.readLong();
            return new Invitation(id,
                    new Participant(in.readString(), in.readString(), in.readString(), in.readString()), time);
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
