// Stand-in for Google Play services (a host program this machine lacks): a connection's outcome.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
