// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), not the real library.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * This asks for no scopes, while the real DEFAULT_GAMES_SIGN_IN asks for the games lite scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().build();

    final Set<Scope> scopes;
    final boolean email;

    private GoogleSignInOptions(Set<Scope> scopes, boolean email) {
        this.scopes = scopes;
        this.email = email;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean email;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            email = options.email;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            for (Scope s : scopes) this.scopes.add(s);
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), email);
        }
    }
}
