/*
 * Base class of the screen and push tests. Before each test it starts StubServer on the bookings
 * file, points CommonConstants.SERVER_URL at it, makes AsyncTask background work run inline, and
 * resets the static state that tests share; after each test it stops the server. Subclasses drive
 * screens with context(), prefs(), idle() and next(), and reach the server directly over HTTP with
 * logIn() and post().
 */
package com.ralbedor.hirecab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralbedor.hirecab.Activity.MapActivity;
import com.ralbedor.hirecab.Module.LoginResponse;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs each test against the server stand-in on 127.0.0.1, started with the bookings of
 * src/test/resources/bookings.json, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TestGeocoder.class)
public abstract class AppTest {
    /**
     * The rider's phone in the data file, used by logIn and checked against the phone sent in
     * requests.
     */
    public static final String PHONE = "5551234567";
    /**
     * A new server for each test, so the recorded requests start empty.
     */
    protected StubServer server;

    /** Geocoder answers the addresses the test gives, as a phone's provider would. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static and shared by every Geocoder, so startServer empties it before each test; it
         * fixes what address lookups return.
         */
        public static List<Address> addresses = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Gives at most maxResults addresses, copied so that callers can't change the list: 5
            // of 7 gives the first five, and 5 of 2 gives both.
            return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new File("src/test/resources/bookings.json"));
        // start() gives the base URL that post() and the app append endpoint names to.
        CommonConstants.SERVER_URL = server.start();
        // An AsyncTask's background work runs at once; its result reaches the screen on idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
        // Static fields outlive a test within one run, so they are reset here: no geocoder
        // results, and MapActivity.activeId back to 0.
        TestGeocoder.addresses = new ArrayList<Address>();
        MapActivity.activeId = 0;
    }

    @After
    public void stopServer() {
        // Stops the server after every test, passed or failed, so the next test can start its own.
        server.stop();
    }

    protected static Context context() {
        // The application context that Robolectric created for the test.
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // The app's user-settings file, so tests can seed and read the session, booking and state
        // values.
        return context().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including AsyncTask results posted back after
        // their inline background run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that `from` started last, as the system would, and checks which it is. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the intent off the started-activity queue; if nothing was started it is null and
        // the test fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the screen with that same intent, so its extras reach it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Logs the data file's rider in at the server and stores the session as OTPActivity does. */
    protected void logIn() throws Exception {
        // The login answer carries the OTP, which validate_otp then checks; URL-encoding keeps
        // reserved characters from breaking the form.
        String otp = post("login", "ent_phone=" + PHONE).getOtp();
        LoginResponse session = post("validate_otp", "ent_phone=" + PHONE + "&ent_otp=" + URLEncoder.encode(otp, "UTF-8"));
        // Stores the phone and token where the app's screens read the session.
        prefs().edit().putString(CommonConstants.USER_PHONE, PHONE)
                .putString(CommonConstants.USER_TOKEN, session.getUser().getToken()).commit();
    }

    protected static LoginResponse post(String endpoint, String form) throws Exception {
        // The endpoint name is appended straight to the base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(CommonConstants.SERVER_URL + endpoint).openConnection();
        // Setting doOutput and writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Both endpoints' answers are parsed as LoginResponse; an error status makes
        // getInputStream throw, failing the caller.
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), LoginResponse.class);
    }
}
