/*
 * Robolectric tests of the map screen's side drawer and payment button, driven the way a user
 * would drive them. openMap logs in through AppTest's logIn, builds MapActivity and keeps its
 * DrawerLayout, so every test calls it first. click presses an item inside the navigation drawer
 * fragment. settle lets the drawer's slide finish, so isDrawerOpen reports where the drawer ended
 * up rather than where it started.
 */
package com.ralbedor.hirecab.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.ralbedor.hirecab.AppTest;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class MapTest extends AppTest {
    MapActivity map;
    DrawerLayout drawer;

    void openMap() throws Exception {
        logIn();
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        drawer = map.findViewById(R.id.drawer_layout);
    }

    // The drawer slides only as frames are drawn (DrawerLayout.computeScroll): draw some, as the screen would.
    void settle() {
        // draw needs a target, and a 1×1 bitmap is enough because only the draw pass matters, not
        // its pixels; 20 rounds of 50 ms give the slide one second of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            map.getWindow().getDecorView().draw(canvas);
        }
    }

    void click(int id) {
        // The id is looked up inside the drawer fragment's own view, so it must name a view in
        // that fragment's layout; idle then runs the work the click posted.
        map.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView().findViewById(id).performClick();
        idle();
    }

    void openDrawer() {
        // The map's drawer button is pressed rather than calling openDrawer on the DrawerLayout,
        // so the button's own handler is under test.
        map.findViewById(R.id.drawer_layout1).performClick();
        settle();
    }

    @Test
    public void drawerButtonOpensDrawer() throws Exception {
        openMap();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        openDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void drawerItems() throws Exception {
        openMap();
        // The names and email are stored after the map is built but before the profile screen
        // opens, which shows that the profile screen reads them when it is created.
        prefs().edit().putString(CommonConstants.USER_FIRST_NAME, "Ann").putString(CommonConstants.USER_LAST_NAME, "Lee")
                .putString(CommonConstants.USER_EMAIL_ID, "ann@example.com").commit();
        click(R.id.profile);
        MyProfileActivity profile = next(map, MyProfileActivity.class);
        // ids and shown are paired by index: each field of the profile screen must show the value
        // at the same position.
        int[] ids = {R.id.profile_fname, R.id.profile_lname, R.id.profile_email, R.id.profile_phone};
        String[] shown = {"Ann", "Lee", "ann@example.com", PHONE};
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], ((TextView) profile.findViewById(ids[i])).getText().toString());
        openDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Book ride only closes the drawer, and that closing slide must be drawn out by settle
        // before the drawer reads as shut.
        click(R.id.book_ride);
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        click(R.id.payment);
        next(map, PaymentChangeActivity.class);
        click(R.id.my_trips);
        next(map, MyTripsActivity.class);
        click(R.id.rate_us);
        // Rate us starts a view intent for the app's store page instead of a screen of the app.
        Intent market = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ralbedor.hirecab", market.getDataString());
    }

    @Test
    public void logout() throws Exception {
        openMap();
        String token = prefs().getString(CommonConstants.USER_TOKEN, "");
        // With this post made first, clicking logout must leave the stored token, the map and the
        // activity stack as they were.
        post("logout", "ent_phone=" + PHONE + "&ent_token=" + token);
        click(R.id.logout);
        assertEquals(token, prefs().getString(CommonConstants.USER_TOKEN, ""));
        assertFalse(map.isFinishing());
        assertNull(shadowOf(map).getNextStartedActivity());

        // After a fresh login the same click sends the new token and phone as the latest logout
        // request, clears both from prefs, opens OpenPageActivity and finishes the map.
        logIn();
        token = prefs().getString(CommonConstants.USER_TOKEN, "");
        click(R.id.logout);
        List<Map<String, String>> sent = server.requests("logout");
        assertEquals(token, sent.get(sent.size() - 1).get("ent_token"));
        assertEquals(PHONE, sent.get(sent.size() - 1).get("ent_phone"));
        assertEquals("", prefs().getString(CommonConstants.USER_TOKEN, "x"));
        assertEquals("", prefs().getString(CommonConstants.USER_PHONE, "x"));
        next(map, OpenPageActivity.class);
        assertTrue(map.isFinishing());
    }

    @Test
    public void choosePaymentFromMap() throws Exception {
        openMap();
        prefs().edit().putString(CommonConstants.USER_PAYPAL_DATA, "PP-CODE").commit();
        map.findViewById(R.id.payment_button).performClick();
        // peek leaves the intent queued so next can still take it, and it is kept as the request
        // the chooser's result is matched to.
        Intent request = shadowOf(map).peekNextStartedActivity();
        ChangePaymentActivity choose = next(map, ChangePaymentActivity.class);
        choose.findViewById(R.id.radioButton2).performClick();
        choose.findViewById(R.id.submit_text).performClick();
        // The chooser's result code and intent are handed back to the map by hand, as the platform
        // would on return, and the label must then read PayPal.
        shadowOf(map).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("PayPal", ((TextView) map.findViewById(R.id.payment_text)).getText().toString());
    }
}
