/*
 * Tests how a GCM push is handled. push() broadcasts a GCM receive intent, takes the service that
 * the app's receiver started, runs its onHandleIntent directly and then idles the main looper. The
 * tests check the preferences it stores, the main screen's status text, the receipt start on trip
 * end and the package-scoped "push" broadcasts when MapActivity is in front, and the notification
 * and the intent it opens when MapActivity is not. NEWS and STATES are indexed by push type and
 * hold the expected text and stored state.
 */
package com.ralbedor.hirecab.Utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralbedor.hirecab.Activity.MapActivity;
import com.ralbedor.hirecab.Activity.ReceiptActivity;
import com.ralbedor.hirecab.AppTest;
import com.ralbedor.hirecab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {
    /**
     * Index is the push type, 1 to 5; index 0 is unused.
     */
    static final String[] NEWS = {"", "Driver On The Way", "Driver Reached", "Driver Start Trip",
            "Driver End Trip", "Driver Canceled Trip"};
    /**
     * Type 1 stores 2, type 2 stores 3 and type 3 stores 4; trip end (4) and cancel (5) store 0.
     */
    static final int[] STATES = {0, 2, 3, 4, 0, 0};

    /** Sends GCM's broadcast and runs the service with the intent the receiver started. */
    static void push(String... extras) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras come as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) gcm.putExtra(extras[i], extras[i + 1]);
        context().sendBroadcast(gcm);
        // Lets the receiver handle the broadcast and start the service.
        idle();
        // Takes the service intent off the queue, so each push reads its own.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // buildService only creates the service, so the intent is handed to onHandleIntent
        // directly.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Delivers anything the service posted to the main thread, such as status text updates.
        idle();
    }

    static String stateText(MapActivity map) {
        return ((TextView) map.findViewById(R.id.driver_state_text)).getText().toString();
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushWithMainScreenInFrontStoresAndShowsNews() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // After setup, MapActivity.activeId is 1, up from the 0 that startServer set.
        assertEquals(1, MapActivity.activeId);
        for (int type = 1; type <= 5; type++) {
            // The bid "10" plus the type gives 101 to 105, checked below as 100 + type.
            push("type", "" + type, "bid", "10" + type, "amount", "11.75");
            assertEquals(STATES[type], prefs().getInt(CommonConstants.USER_STATE, -1));
            assertEquals(100 + type, prefs().getInt(CommonConstants.USER_BID, -1));
            assertEquals(type, prefs().getInt(CommonConstants.USER_TYPE, -1));
            assertEquals(NEWS[type], stateText(map));
            Intent receipt = shadowOf(map).getNextStartedActivity();
            // Only trip end (type 4) starts the receipt, and it carries the amount; the other
            // types start nothing.
            assertEquals(type == 4, receipt != null);
            if (type == 4) {
                assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
                assertEquals("11.75", receipt.getStringExtra("amount"));
            }
        }
        // With the screen in front, no push posts a notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        int pushes = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("push".equals(sent.getAction())) {
                pushes++;
                assertEquals(context().getPackageName(), sent.getPackage());
            }
        assertEquals(5, pushes);
    }

    @Test
    public void pushWithMainScreenAwayNotifiesAndOpensIt() {
        // No MapActivity is built first, so activeId stays 0 for the first push.
        for (int type = 1; type <= 5; type++) {
            push("type", "" + type, "bid", "10" + type, "amount", "11.75");
            // Every push replaces the one notification under NOTIFICATION_ID, so this reads the
            // latest.
            Notification n = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
            assertEquals("Hire a Cab", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(NEWS[type], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(100 + type, open.getIntExtra("bid", 0));
            assertEquals(type, open.getIntExtra("type", 0));
            // The amount is passed on only for trip end.
            assertEquals(type == 4 ? "11.75" : null, open.getStringExtra("amount"));
            assertEquals(STATES[type], prefs().getInt(CommonConstants.USER_STATE, -1));
            // Opening the notification's intent shows the news; pause() then leaves this screen
            // out of front before the next push.
            MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().pause().get();
            assertEquals(NEWS[type], stateText(map));
        }
    }

    @Test
    public void pushWithoutTypeStoresAndShowsNothing() {
        // With no screen in front, a push with no type posts no notification.
        push("bid", "101");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // With the screen in front, it stores no state or booking and leaves the status text
        // empty.
        push("bid", "101");
        assertFalse(prefs().contains(CommonConstants.USER_STATE) || prefs().contains(CommonConstants.USER_BID));
        assertEquals("", stateText(map));
    }
}
