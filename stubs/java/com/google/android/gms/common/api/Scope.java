// Stand-in for Play services' OAuth scope: the stand-in sign-in grants no scopes, so none is kept.
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
