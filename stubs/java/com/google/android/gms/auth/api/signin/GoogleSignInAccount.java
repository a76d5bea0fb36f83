// Stand-in for Play services' signed-in account: the values the sign-in screen's result carried.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;
    private final String mServerAuthCode;

    /**
     * Public here, unlike Play services' account, which offers no constructor.
     */
    public GoogleSignInAccount(String id, String email, String displayName, String idToken, String serverAuthCode) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
