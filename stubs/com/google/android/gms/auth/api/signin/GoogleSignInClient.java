// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), not the real library.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The Intent of the sign-in screen, asking for the options' scopes. */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope s : options.scopes) scopes.add(s.getScopeUri());
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putStringArrayListExtra("scopes", scopes)
                .putExtra("email", options.email);
    }

    /**
     * This only returns the kept account, while the real client may contact the server to restore
     * sign-in.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        if (account == null) return Tasks.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
