// Stand-in for Google Play services' Api (only the type is used).
package com.google.android.gms.common.api;

public final class Api {
}
