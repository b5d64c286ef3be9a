// Stand-in for Google Play services' DataBufferUtils.
package com.google.android.gms.common.data;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;

import java.util.ArrayList;

public final class DataBufferUtils {
    /** Copies the buffer's predictions into a list, then releases the buffer. */
    public static ArrayList<AutocompletePrediction> freezeAndClose(AutocompletePredictionBuffer buffer) {
        ArrayList<AutocompletePrediction> list = new ArrayList<AutocompletePrediction>();
        for (int i = 0; i < buffer.getCount(); i++) {
            // Items are added as they are, unlike Play services, where each one is frozen into a
            // copy.
            list.add(buffer.get(i));
        }
        buffer.release();
        return list;
    }
}
