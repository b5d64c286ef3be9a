// Stand-in for Google Play services' ConnectionResult (only the type is used).
package com.google.android.gms.common;

public class ConnectionResult {
}
