/*
 * Stand-in for Play services' sign-in API: no Google services run here. The sign-in screen is
 * whatever answers getSignInIntent's intent; its result data carries the person's choice as the
 * string extras "id", "email", "displayName", "idToken" and "serverAuthCode" (no "id": cancelled;
 * no result data at all: no result, null, as the library answers).
 * That account is kept as this device's account in the shared preferences file "google_sign_in"
 * of the last GoogleApiClient's context, so silentSignIn succeeds with it until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String[] KEYS = {"id", "email", "displayName", "idToken", "serverAuthCode"};

    private static Context sContext;

    // Called by GoogleApiClient.Builder.build(): the account lives in that client's context.
    public static void setContext(Context context) {
        sContext = context;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status("Sign in cancelled"));
        }
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : KEYS) {
            editor.putString(key, data.getStringExtra(key));
        }
        editor.commit();
        return storedResult();
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<GoogleSignInResult>(storedResult());
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        prefs().edit().clear().commit();
        return new PendingResult<Status>(new Status("Success"));
    }

    private GoogleSignInResult storedResult() {
        SharedPreferences prefs = prefs();
        if (!prefs.contains("id")) {
            return new GoogleSignInResult(null, new Status("Sign in required"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(prefs.getString("id", null),
                prefs.getString("email", null), prefs.getString("displayName", null),
                prefs.getString("idToken", null), prefs.getString("serverAuthCode", null));
        return new GoogleSignInResult(account, new Status("Success"));
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
