// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), not the real library.
// It keeps the signed-in account for the life of the process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /**
     * The activity is ignored in this stub, unlike the real library, whose client is tied to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Succeeds only when the sign-in screen's result carries an account, which is then kept. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra("googleSignInAccount");
        if (account == null) return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        signedIn = account;
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** The kept account if it was granted every given scope, else null. */
    public static GoogleSignInAccount getAccountForScopes(Context context, Scope scope, Scope... scopes) {
        GoogleSignInAccount account = signedIn;
        if (account == null || !account.getGrantedScopes().contains(scope)) return null;
        for (Scope s : scopes) if (!account.getGrantedScopes().contains(s)) return null;
        return account;
    }
}
