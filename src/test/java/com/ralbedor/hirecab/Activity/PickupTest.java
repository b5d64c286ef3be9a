/*
 * Robolectric tests of picking a pickup address. The map's search box opens PickupActivity. Typing
 * asks TestGeocoder, whose static addresses list is both the source of predictions and the result
 * of the lookup made when a row is tapped. A picked place is returned to the map as text and
 * coordinates and is stored as JSON in ADDRESS_HISTORY. The history lists the newest first and
 * holds at most five entries, and it fills the list when the screen reopens with no text typed.
 */
package com.ralbedor.hirecab.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbedor.hirecab.AppTest;
import com.ralbedor.hirecab.Module.AddressListResponse;
import com.ralbedor.hirecab.Module.Predictions;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PickupTest extends AppTest {
    MapActivity map;

    @Before
    public void openMap() throws Exception {
        logIn();
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    static Address place(String line, double lat, double lng) {
        // Only what the screens read is set: the first address line, a country and the
        // coordinates.
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setCountryName("USA");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    PickupActivity open() {
        map.findViewById(R.id.search_text).performClick();
        return next(map, PickupActivity.class);
    }

    static List<String> rows(PickupActivity p) {
        ListView list = (ListView) p.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        // The adapter check ends the loop when nothing has been listed yet, giving an empty result
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list1)).getText().toString());
        return rows;
    }

    static void tap(PickupActivity p, int position) {
        ListView list = (ListView) p.findViewById(R.id.list);
        // The position is also passed as the row id; idle then runs the lookup that the tap
        // starts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static List<String> history() {
        List<String> names = new ArrayList<String>();
        // The stored history is parsed with the same response types the screen uses, and only the
        // descriptions are kept, in stored order.
        for (Predictions p : new Gson().fromJson(prefs().getString(CommonConstants.ADDRESS_HISTORY, ""),
                AddressListResponse.class).getPredictions())
            names.add(p.getDescription());
        return names;
    }

    /**
     * Types the text, the geocoder knowing only that place, and picks the first prediction, which
     * the geocoder then finds as `matches` when given.
     */
    PickupActivity pick(String text, Address... matches) {
        PickupActivity p = open();
        // While typing, the geocoder knows only the typed place, so the sole prediction is that
        // text at 1, 2.
        TestGeocoder.addresses = Arrays.asList(place(text, 1, 2));
        ((EditText) p.findViewById(R.id.edit_text)).setText(text);
        idle();
        // The list is swapped before the tap so that the tap's lookup sees the given matches; with
        // none given, it finds the typed place again.
        if (matches.length > 0) TestGeocoder.addresses = Arrays.asList(matches);
        tap(p, 0);
        return p;
    }

    @Test
    public void pickedPredictionGoesToMapAndHistory() {
        PickupActivity p = open();
        TestGeocoder.addresses = Arrays.asList(place("12 Main Street", 40.5, -75.25), place("12 Main Avenue", 41.5, -74.5));
        ((EditText) p.findViewById(R.id.edit_text)).setText("12 Main");
        idle();
        assertEquals(Arrays.asList("12 Main Street", "12 Main Avenue"), rows(p));
        TestGeocoder.addresses = Arrays.asList(place("12 Main Avenue", 41.5, -74.5));
        // Only the tapped place is left in the geocoder, so the result must come from row 1, with
        // coordinates 41.5 and -74.5 sent back as strings.
        tap(p, 1);
        assertEquals("12 Main Avenue", MapActivity.searchText.getText().toString());
        assertEquals("12 Main Avenue", MapActivity.centerText.getText().toString());
        assertEquals(Arrays.asList("12 Main Avenue"), history());
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals("12 Main Avenue", result.getStringExtra("result"));
        assertEquals("41.5", result.getStringExtra("lat"));
        assertEquals("-74.5", result.getStringExtra("lng"));
        // The result goes back against the intent that started the pickup screen; the map must
        // then move its marker and camera to the place.
        shadowOf(map).receiveResult(p.getIntent(), Activity.RESULT_OK, result);
        assertEquals(41.5, map.marker.getPosition().latitude, 0);
        assertEquals(-74.5, map.marker.getPosition().longitude, 0);
        assertEquals("12 Main Avenue", map.marker.getTitle());
        assertEquals(41.5, map.googleMap.getCameraPosition().target.latitude, 0);
        assertEquals(-74.5, map.googleMap.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void reopenedScreenListsHistoryKeptToFiveWithRepeatsMovedToFront() {
        for (String s : new String[] {"A", "B", "C", "D", "E"}) pick(s);
        PickupActivity p = open();
        assertEquals(Arrays.asList("E", "D", "C", "B", "A"), rows(p));
        // A repeat moves to the front and drops nothing; a new entry drops the oldest.
        TestGeocoder.addresses = Arrays.asList(place("C", 1, 2));
        // Row 2 of E, D, C, B, A is C.
        tap(p, 2);
        assertTrue(p.isFinishing());
        assertEquals(Arrays.asList("C", "E", "D", "B", "A"), history());
        pick("B");
        assertEquals(Arrays.asList("B", "C", "E", "D", "A"), history());
        pick("F");
        assertEquals(Arrays.asList("F", "B", "C", "E", "D"), history());
        // With two matches the first wins: the latitude is "1.0", from G, not 3 from G Annex.
        PickupActivity g = pick("G", place("G", 1, 2), place("G Annex", 3, 4));
        assertEquals("1.0", shadowOf(g).getResultIntent().getStringExtra("lat"));
        assertEquals(Arrays.asList("G", "F", "B", "C", "E"), history());
        // The reopened screen must list exactly the stored history.
        assertEquals(history(), rows(open()));
    }

    @Test
    public void emptyTextSearchesNothingAndUnknownAddressReturnsNothing() {
        PickupActivity p = open();
        TestGeocoder.addresses = Arrays.asList(place("Nowhere Lane", 1, 2));
        // Searching with empty text leaves the address panel hidden and lists nothing, even though
        // the geocoder has an address ready.
        p.findViewById(R.id.search_button).performClick();
        idle();
        assertEquals(View.INVISIBLE, p.findViewById(R.id.address_layout).getVisibility());
        assertTrue(rows(p).isEmpty());
        ((EditText) p.findViewById(R.id.edit_text)).setText("Nowhere");
        idle();
        // With the geocoder emptied, the new text finds nothing, so the list still shows the
        // earlier row for the tap below.
        TestGeocoder.addresses = new ArrayList<Address>();
        ((EditText) p.findViewById(R.id.edit_text)).setText("Nowhere Lanes");
        idle();
        tap(p, 0);
        // The tap still copies the row's text into the map's search box. The lookup then finds no
        // place, so a toast appears, the screen stays open without a result, and no history is
        // written.
        assertEquals("Nowhere Lane", MapActivity.searchText.getText().toString());
        assertEquals("No Location found", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        assertNull(shadowOf(p).getResultIntent());
        assertEquals("", prefs().getString(CommonConstants.ADDRESS_HISTORY, ""));
    }
}
