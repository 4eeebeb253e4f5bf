// Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for; the host answers every sign-in the
// same way, so the options only carry the requested scopes into the sign-in intent.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>());

    final ArrayList<String> scopes;

    private GoogleSignInOptions(ArrayList<String> scopes) {
        this.scopes = scopes;
    }

    public static class Builder {
        private final ArrayList<String> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestEmail() {
            // Calling it twice lists "email" twice here; Google Sign-In keeps scopes in a set, so
            // repeats are dropped.
            scopes.add("email");
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope.getScopeUri());
            for (Scope s : scopes) this.scopes.add(s.getScopeUri());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
