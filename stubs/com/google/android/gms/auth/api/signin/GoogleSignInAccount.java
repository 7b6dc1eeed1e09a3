// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), not the real library.
// The sign-in screen hands it back in its result Intent under "googleSignInAccount".
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInAccount implements Parcelable {
    private final String id;
    private final String displayName;
    private final List<Scope> grantedScopes;

    public GoogleSignInAccount(String id, String displayName, Scope... grantedScopes) {
        this.id = id;
        this.displayName = displayName;
        this.grantedScopes = Arrays.asList(grantedScopes);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * This is a fixed-size List backed by the constructor's array, where the real class returns a
     * Set of Scope.
     */
    public List<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(displayName);
        ArrayList<String> uris = new ArrayList<>();
        for (Scope s : grantedScopes) uris.add(s.getScopeUri());
        out.writeStringList(uris);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            String id = in.readString();
            String displayName = in.readString();
            ArrayList<String> uris = in.createStringArrayList();
            Scope[] scopes = new Scope[uris.size()];
            for (int i = 0; i < scopes.length; i++) scopes[i] = new Scope(uris.get(i));
            return new GoogleSignInAccount(id, displayName, scopes);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
