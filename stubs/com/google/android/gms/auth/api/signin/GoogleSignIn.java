// Stand-in for Google sign-in (play-services-auth, not served): reads the account or failure status that the sign-in
// screen returns and keeps the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Kept only in memory here, unlike the real GoogleSignIn, which reads a persisted account.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra("googleSignInAccount");
        Status status = data == null ? null : data.getParcelableExtra("googleSignInStatus");
        if (account != null) {
            lastSignedInAccount = account;
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
        return status == null ? null : new GoogleSignInResult(null, status);
    }
}
