/*
 * Drives the trips list, ride details and receipt screens in Robolectric against the server
 * AppTest starts, logged in before each test. The helpers read text views, build list rows
 * straight from the adapter, click a row and open the details screen it started, and switch tabs
 * and then run the main looper so fetched bookings reach the list. Each test checks the screen and
 * also the requests the server recorded, with last() giving the newest one. The receipt tests open
 * the receipt the way MapActivity does when it is started with a trip-end intent.
 */
package com.ralbedor.hirecab.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbedor.hirecab.AppTest;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class TripsTest extends AppTest {
    @Before
    public void login() throws Exception {
        // Runs after AppTest's startServer, because JUnit runs a superclass's @Before methods
        // first, so the login goes to this test's fresh server.
        logIn();
    }

    static String text(View parent, int id) {
        // Fails the test with an exception if the id is absent or is not a TextView, so a wrong id
        // can never pass as empty text.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searches the window's decor view, so any view in the screen's layout is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    static ListView list(MyTripsActivity trips) {
        return (ListView) trips.findViewById(R.id.booking_list);
    }

    static View row(MyTripsActivity trips, int position) {
        // Builds the row from the adapter with no view to recycle, so it shows the adapter's
        // current data and doesn't depend on the ListView having laid out its children.
        return list(trips).getAdapter().getView(position, null, list(trips));
    }

    static RideDetailsActivity details(MyTripsActivity trips, int position) {
        // Passes the position as the row id as well, then opens the screen that the click started.
        list(trips).performItemClick(row(trips, position), position, position);
        // next() takes the started intent off the queue, so a second details() call opens the
        // second click's screen rather than the first again.
        return next(trips, RideDetailsActivity.class);
    }

    static void tab(MyTripsActivity trips, int id) {
        trips.findViewById(id).performClick();
        // The tab's fetch already ran its background part in AppTest's executor; idling posts its
        // result to the list before the test reads it.
        idle();
    }

    Map<String, String> last(String endpoint) {
        // Newest recorded request to the endpoint, as a field map; on an endpoint never called the
        // index is -1 and the call throws.
        return server.requests(endpoint).get(server.requests(endpoint).size() - 1);
    }

    @Test
    public void myTripsTabsListTheirBookings() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Opens the trips list from the main screen's button, as a rider would.
        map.findViewById(R.id.my_trips).performClick();
        MyTripsActivity trips = next(map, MyTripsActivity.class);
        idle();
        // The bookings request carries the phone that logIn stored.
        assertEquals(PHONE, last("get_my_bookings").get("ent_phone"));
        // The first view lists both bookings of the data file, the upcoming Dec 20 one in row 0.
        assertEquals(2, list(trips).getAdapter().getCount());
        assertEquals("Dec 20, 2026", text(row(trips, 0), R.id.booking_date));
        assertEquals("09:15 AM from 12 Main Street", text(row(trips, 0), R.id.booking_time));
        // Each tab makes its own request exactly once and narrows the list to a single booking.
        tab(trips, R.id.upcoming_button);
        assertEquals(1, server.requests("get_my_upcoming_bookings").size());
        assertEquals(1, list(trips).getAdapter().getCount());
        assertEquals("09:15 AM from 12 Main Street", text(row(trips, 0), R.id.booking_time));
        tab(trips, R.id.completed_button);
        assertEquals(1, server.requests("get_my_completed_bookings").size());
        assertEquals(1, list(trips).getAdapter().getCount());
        assertEquals("Nov 20, 2026", text(row(trips, 0), R.id.booking_date));
        assertEquals("06:02 PM from Central Station", text(row(trips, 0), R.id.booking_time));
        // With bookings listed, the empty-trips note stays hidden.
        assertEquals(View.GONE, trips.findViewById(R.id.no_trips).getVisibility());
    }

    @Test
    public void rowOpensRideDetails() {
        // Built directly, without the main screen, so the default list is shown.
        MyTripsActivity trips = Robolectric.buildActivity(MyTripsActivity.class).setup().get();
        idle();
        // Row 1 is the completed booking 102 and row 0 the upcoming 101 in the default order.
        RideDetailsActivity past = details(trips, 1);
        assertEquals("Booking Id : 102", text(past, R.id.text2));
        assertEquals("Central Station", text(past, R.id.ride_details_pickup));
        assertEquals("12 Main Street", text(past, R.id.ride_details_drop));
        assertEquals("06:10 PM on Nov 20, 2026", text(past, R.id.ride_details_pic_time));
        assertEquals("25 Min", text(past, R.id.ride_details_time_taken));
        assertEquals("5 Mi", text(past, R.id.ride_details_ride_distance));
        assertEquals("$ 11.75", text(past, R.id.ride_details_amount));
        assertEquals("Cash", text(past, R.id.ride_details_payment));
        assertEquals("COMPLETED", text(past, R.id.ride_details_completed));
        // A finished ride offers only OK; the upcoming ride below offers only Cancel.
        assertEquals(View.VISIBLE, past.findViewById(R.id.ride_details_ok).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.ride_details_cancel).getVisibility());
        RideDetailsActivity upcoming = details(trips, 0);
        assertEquals("Booking Id : 101", text(upcoming, R.id.text2));
        // The upcoming ride has no pickup time yet, so this field reads Not Applicable.
        assertEquals("Not Applicable", text(upcoming, R.id.ride_details_pic_time));
        assertEquals("Credit Card", text(upcoming, R.id.ride_details_payment));
        assertEquals("CONFIRMED", text(upcoming, R.id.ride_details_completed));
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.ride_details_cancel).getVisibility());
        assertEquals(View.GONE, upcoming.findViewById(R.id.ride_details_ok).getVisibility());
    }

    @Test
    public void cancelUpcomingRideAfterConfirming() {
        // The controller is kept so the list screen can be paused and resumed at the end.
        ActivityController<MyTripsActivity> controller = Robolectric.buildActivity(MyTripsActivity.class).setup();
        MyTripsActivity trips = controller.get();
        idle();
        // On the upcoming tab, row 0 is booking 101.
        tab(trips, R.id.upcoming_button);
        RideDetailsActivity ride = details(trips, 0);
        ride.findViewById(R.id.ride_details_cancel).performClick();
        // The latest dialog is the confirmation that the Cancel click just showed.
        Dialog popup = ShadowDialog.getLatestDialog();
        // Answering No closes the popup and leaves the details open; the later count of 1 shows it
        // sent no cancel request.
        popup.findViewById(R.id.rd_no).performClick();
        assertFalse(popup.isShowing());
        assertFalse(ride.isFinishing());
        // A second Cancel click shows a new dialog, which is why the latest dialog is read again.
        ride.findViewById(R.id.ride_details_cancel).performClick();
        popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.rd_yes).performClick();
        idle();
        // Only the confirmed Yes reached the server: one cancel request, for booking 101.
        assertEquals(1, server.requests("cancel_booking").size());
        assertEquals("101", last("cancel_booking").get("ent_bid"));
        assertFalse(popup.isShowing());
        assertTrue(ride.isFinishing());
        // Pausing and resuming the list refetches the upcoming tab; the second answer is empty, so
        // the note shows and the list hides.
        controller.pause().resume();
        idle();
        assertEquals(2, server.requests("get_my_upcoming_bookings").size());
        assertEquals(View.VISIBLE, trips.findViewById(R.id.no_trips).getVisibility());
        assertEquals(View.GONE, list(trips).getVisibility());
    }

    /** Opens the receipt as a trip's end does, with the booking the push stored. */
    ReceiptActivity receipt(int bid) {
        // The rating tests read this stored id back: on success it becomes 0, and on failure it
        // stays the same.
        prefs().edit().putInt(CommonConstants.USER_BID, bid).commit();
        // Type 4 with an amount is the intent a trip-end notification opens (see PushTest);
        // MapActivity then starts the receipt.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(context(), MapActivity.class)
                .putExtra("bid", bid).putExtra("type", 4).putExtra("amount", "11.75")).setup().get();
        ReceiptActivity receipt = next(map, ReceiptActivity.class);
        // Lets the receipt's booking-details fetch reach its views before the figures are checked.
        idle();
        return receipt;
    }

    static int star(ReceiptActivity receipt, int id) {
        // Gives the resource id the star's background drawable was made from, so filled and empty
        // stars can be told apart.
        return shadowOf(receipt.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void receiptShowsTripAndSendsRating() {
        ReceiptActivity receipt = receipt(102);
        // The receipt fetched details for the booking stored in preferences.
        assertEquals("102", last("get_booking_details").get("ent_bid"));
        assertEquals("5 Mi", text(receipt, R.id.distance_km));
        // The amount comes from the intent extra and is shown without the currency sign.
        assertEquals("11.75", text(receipt, R.id.amount));
        assertEquals("CAB Y", text(receipt, R.id.receipt_mini_text));
        // Tapping the third star fills stars 1 to 3 and leaves 4 and 5 empty, so the rating sent
        // is 3.
        receipt.findViewById(R.id.star3).performClick();
        int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        for (int i = 0; i < 5; i++)
            assertEquals(i < 3 ? R.drawable.full_star : R.drawable.star, star(receipt, stars[i]));
        receipt.findViewById(R.id.submit_text).performClick();
        idle();
        assertEquals("3", last("rate_driver").get("ent_rating"));
        assertEquals("102", last("rate_driver").get("ent_bid"));
        // A successful rating resets the stored booking to 0 and closes the receipt.
        assertEquals(0, prefs().getInt(CommonConstants.USER_BID, -1));
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void receiptOfUnknownBookingKeepsFiguresAndStaysOpen() {
        // Booking 999 is not in the data file, so the details fetch finds nothing.
        ReceiptActivity receipt = receipt(999);
        // With no details, the figures fall back to 0 Mi and the plain CAB label.
        assertEquals("0 Mi", text(receipt, R.id.distance_km));
        assertEquals("CAB", text(receipt, R.id.receipt_mini_text));
        receipt.findViewById(R.id.star2).performClick();
        receipt.findViewById(R.id.submit_text).performClick();
        idle();
        // The rating is still sent for 999, but the stored booking is kept and the receipt stays
        // open.
        assertEquals("999", last("rate_driver").get("ent_bid"));
        assertEquals(999, prefs().getInt(CommonConstants.USER_BID, -1));
        assertFalse(receipt.isFinishing());
    }
}
