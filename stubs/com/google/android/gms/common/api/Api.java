// Stand-in for Google Play services (a host program this machine lacks): names an API a client uses.
package com.google.android.gms.common.api;

public final class Api {
}
