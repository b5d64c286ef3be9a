// Stand-in for Google Play services' AutocompletePrediction: one place's full text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String fullText;

    AutocompletePrediction(String fullText) {
        this.fullText = fullText;
    }

    /** The style is not applied: the text comes back plain. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
