// Stand-in for Google sign-in (play-services-auth, not served).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public final class Auth {
    /**
     * Typed GoogleSignIn here; in play-services-auth this field is a GoogleSignInApi.
     */
    public static final GoogleSignIn GoogleSignInApi = new GoogleSignIn();
}
