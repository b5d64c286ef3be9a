// Stand-in for Google Play services' GeoDataApi: predictions come from the platform's Geocoder.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeoDataApi {
    GeoDataApi() {
    }

    /** When awaited, asks the Geocoder for up to five addresses and gives one prediction each. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // Bounds and filter are ignored, unlike Play services, where they bias and restrict the
        // results.
        final Context context = client.getContext();
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer await(long time, TimeUnit unit) {
                List<AutocompletePrediction> list = new ArrayList<AutocompletePrediction>();
                try {
                    for (Address address : new Geocoder(context).getFromLocationName(query, 5)) {
                        list.add(new AutocompletePrediction(fullText(address)));
                    }
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(e.toString()), list);
                }
                return new AutocompletePredictionBuffer(new Status(null), list);
            }
        };
    }

    /** The address lines joined with ", ", or the feature name (else locality) when it has none. */
    private static String fullText(Address address) {
        int last = address.getMaxAddressLineIndex();
        if (last < 0) {
            return address.getFeatureName() != null ? address.getFeatureName() : address.getLocality();
        }
        StringBuilder text = new StringBuilder(address.getAddressLine(0));
        for (int i = 1; i <= last; i++) {
            text.append(", ").append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
