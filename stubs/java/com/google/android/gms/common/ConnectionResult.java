// Stand-in for Play services' ConnectionResult: not the real library; only the type, as the stand-in GoogleApiClient never fails to connect.
package com.google.android.gms.common;

public final class ConnectionResult {
}
