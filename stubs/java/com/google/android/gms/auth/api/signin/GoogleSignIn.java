// Stand-in for Google Sign-In's GoogleSignIn: no Google servers. The host answers the client's sign-in intent with a
// result intent holding the extras EXTRA_EMAIL ("authAccount") and EXTRA_DISPLAY_NAME ("displayName");
// getSignedInAccountFromIntent reads them, keeps them as the last signed-in account (static, for this process) and
// returns a completed Task; without an email (or without a result intent) the Task fails with an ApiException.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String EXTRA_EMAIL = "authAccount";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    static volatile GoogleSignInAccount lastAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account in the sign-in result")));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_DISPLAY_NAME), email);
        return Tasks.forResult(lastAccount);
    }
}
