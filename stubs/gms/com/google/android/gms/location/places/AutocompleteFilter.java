// Stand-in for Google Play services' AutocompleteFilter (only the type is used).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
