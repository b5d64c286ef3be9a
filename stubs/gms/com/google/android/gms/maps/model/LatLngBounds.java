// Stand-in for Google Play services' LatLngBounds (only the type is used).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
}
