// Stand-in for Play services' API key: only names an API to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api<O> {
}
