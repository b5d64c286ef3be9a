/*
 * Drives the app's navigation drawer. onCreateView inflates the drawer layout, binds each menu row
 * with its label, applies one typeface and attaches click handlers. The handlers open the profile,
 * payment and trips screens or the store listing, and each closes the drawer. The host must call
 * setUp with its DrawerLayout before any row is tapped, because every handler except rate-us uses
 * mDrawerLayout, which only setUp assigns. Logout runs a background POST with the stored phone and
 * token. When the server answers with error code 0, it blanks the stored preferences, opens
 * OpenPageActivity and finishes the host activity.
 */
package com.ralbedor.hirecab.Utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbedor.hirecab.Activity.MyProfileActivity;
import com.ralbedor.hirecab.Activity.MyTripsActivity;
import com.ralbedor.hirecab.Activity.OpenPageActivity;
import com.ralbedor.hirecab.Activity.PaymentChangeActivity;
import com.ralbedor.hirecab.Module.LoginResponse;
import com.ralbedor.hirecab.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class DrawerFragment extends Fragment {

    // Drawer objects
    public ActionBarDrawerToggle mDrawerToggle;
    public DrawerLayout mDrawerLayout;

    /**
     * Each row layout is clickable, and its TextView label receives the custom typeface.
     */
    LinearLayout myProfile, bookRide, payment, myTrips, rateUs, logout;
    TextView myProfileText, bookRideText, paymentText, myTripsText, rateUsText, logoutText;

    View vi;
    Context context;

    /**
     * Filled from preferences by LogoutAsyncTask on its background thread, just before the logout
     * request is built.
     */
    String phone, token;


    /**
     * Steps run in a fixed order. Initializer must bind the views before SetFontType and
     * InitializeListener dereference them, and context must be set before SetFontType uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vi = inflater.inflate(R.layout.fragment_drawer, container, false);

        context = getActivity();

        Initializer();

        SetFontType();

        InitializeListener();

        return vi;
    }

    /**
     * Looks up each row and label in the inflated drawer view. These ids must exist in
     * fragment_drawer, or the later calls fail with a NullPointerException.
     */
    void Initializer() {
        myProfile = (LinearLayout) vi.findViewById(R.id.profile);
        bookRide = (LinearLayout) vi.findViewById(R.id.book_ride);
        payment = (LinearLayout) vi.findViewById(R.id.payment);
        myTrips = (LinearLayout) vi.findViewById(R.id.my_trips);
        rateUs = (LinearLayout) vi.findViewById(R.id.rate_us);
        logout = (LinearLayout) vi.findViewById(R.id.logout);

        myProfileText = (TextView) vi.findViewById(R.id.profile_text);
        bookRideText = (TextView) vi.findViewById(R.id.book_ride_text);
        paymentText = (TextView) vi.findViewById(R.id.payment_text);
        myTripsText = (TextView) vi.findViewById(R.id.my_trips_text);
        rateUsText = (TextView) vi.findViewById(R.id.rate_us_text);
        logoutText = (TextView) vi.findViewById(R.id.logout_text);
    }
    /**
     * Gives every label the typeface returned by Utility.LotoRegular for the current context.
     */
    void SetFontType() {
        myProfileText.setTypeface(Utility.LotoRegular(context));
        bookRideText.setTypeface(Utility.LotoRegular(context));
        paymentText.setTypeface(Utility.LotoRegular(context));
        myTripsText.setTypeface(Utility.LotoRegular(context));
        rateUsText.setTypeface(Utility.LotoRegular(context));
        logoutText.setTypeface(Utility.LotoRegular(context));
    }

    /**
     * Each row handler starts its screen first and then closes the drawer, so the drawer is shut
     * when the user returns.
     */
    void InitializeListener() {
        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editProfileIntent = new Intent(context, MyProfileActivity.class);
                startActivity(editProfileIntent);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        bookRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row starts no activity; it only closes the drawer.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent paymentIntent = new Intent(context, PaymentChangeActivity.class);
                startActivity(paymentIntent);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        myTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myTripsIntent = new Intent(context, MyTripsActivity.class);
                startActivity(myTripsIntent);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The market scheme opens the store app's page for this package. If no app handles
                // it, ActivityNotFoundException is caught and the same package page is opened over
                // HTTP in a browser instead.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack. NEW_DOCUMENT together
                // with MULTIPLE_TASK opens it as its own task rather than inside this app's task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }

            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes immediately. Everything else happens in LogoutAsyncTask, whose
                // onPostExecute navigates away only after the server confirms the logout.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                LogoutAsyncTask logout = new LogoutAsyncTask();
                logout.execute();
            }
        });
    }


    /*  Initialization and setup of the DRAWER  */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;

        // The two string resources are the accessibility descriptions for the open and closed
        // states of the toolbar indicator.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
                // this calls onCreateOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
                //this calls onCreateOptionsMenu()
            }

        };
        // Registering the toggle as the listener lets it animate the toolbar indicator as the
        // drawer slides and receive the open and close callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        // Sync the toggle indicator once the drawer layout has been laid out
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Runs the logout request off the main thread and handles the result on the main thread. A new
     * instance is created for each tap, because an AsyncTask can execute only once.
     */
    class LogoutAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Stays null unless the whole response body was read. onPostExecute tests this field
         * rather than its result argument, and both hold the same value.
         */
        String data;

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpClient = new DefaultHttpClient();
            // Limits only the connection attempt, to 10000 ms (10 seconds).
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

            SharedPreferences userSettings = context.getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);

            // Both values default to an empty string when no session was saved, so the request is
            // still sent with empty fields.
            token = userSettings.getString(CommonConstants.USER_TOKEN, "");
            phone = userSettings.getString(CommonConstants.USER_PHONE, "");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Hyphens are stripped before sending; for example, "555-123-4567" is sent as
            // "5551234567".
            nameValuePairs.add(new BasicNameValuePair("ent_phone", phone.replace("-", "")));
            nameValuePairs.add(new BasicNameValuePair("ent_token", token));

            try {
                HttpPost httpPost = new HttpPost(CommonConstants.SERVER_URL + "logout");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                InputStream is = httpEntity.getContent();

                // Each line is appended with "\n", so the collected body always ends with a
                // newline; Gson ignores this trailing whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                // The connection manager is shut down only on this success path.
                httpClient.getConnectionManager().shutdown();
                data = sb.toString();
                return data;

            } catch (Exception e) {
                // Any network or read failure lands here. The task then returns null, data stays
                // null, and onPostExecute shows the "Data is null" toast.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (data != null) {
                try {
                    Gson gson = new Gson();

                    // A body that is not valid JSON, or one without an err object, throws here or
                    // on the next line. The catch below logs it and the user stays logged in with
                    // no message.
                    LoginResponse loginResponse = gson.fromJson(data, LoginResponse.class);

                    // Only code 0 clears the session. Any other code does nothing visible, and the
                    // drawer has already been closed.
                    if (loginResponse.getErr().getCode() == 0) {

                        // Values are overwritten with "" or 0 rather than removed, so later reads
                        // get these values instead of a getter's default.
                        SharedPreferences sharedPref = context.getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        editor.putString(CommonConstants.USER_PHONE, "");
                        editor.putString(CommonConstants.USER_FIRST_NAME, "");
                        editor.putString(CommonConstants.USER_PHONE, "");
                        editor.putString(CommonConstants.USER_PHONE, "");
                        editor.putString(CommonConstants.USER_FNAME, "");
                        editor.putString(CommonConstants.USER_LNAME, "");
                        editor.putString(CommonConstants.USER_TOKEN, "");
                        editor.putString(CommonConstants.USER_EMAIL_ID, "");

                        editor.putString(CommonConstants.USER_EMAIL, "");
                        editor.putString(CommonConstants.USER_PWD, "");

                        editor.putString(CommonConstants.USER_DATE_SELECT, "");
                        editor.putString(CommonConstants.USER_LAST_NAME, "");
                        editor.putString(CommonConstants.USER_PICKUP_LATLNG, "");
                        editor.putString(CommonConstants.USER_RIDE_LATER_TIME, "");
                        editor.putString(CommonConstants.USER_IMAGE, "");
                        editor.putString(CommonConstants.USER_CREDIT_CVV, "");
                        editor.putString(CommonConstants.USER_CREDIT_CARD, "");
                        editor.putString(CommonConstants.USER_CREDIT_MONTH, "");
                        editor.putString(CommonConstants.USER_CREDIT_YEAR, "");
                        editor.putString(CommonConstants.USER_SCAN_CARD_NUMBER, "");
                        editor.putString(CommonConstants.SCAN_CARD_YEAR, "");
                        editor.putString(CommonConstants.SCAN_CARD_NUMBER_SERVER, "");
                        editor.putString(CommonConstants.SCAN_CARD_MONTH, "");
                        editor.putString(CommonConstants.USER_PAYPAL_DATA, "");

                        editor.putString(CommonConstants.USER_PAYPAL_LOGIN, "");
                        editor.putString(CommonConstants.USER_PAYPAL_PWD, "");
                        editor.putString(CommonConstants.DRIVER_NAME, "");
                        editor.putString(CommonConstants.DRIVER_IMAGE, "");
                        editor.putString(CommonConstants.ADDRESS_HISTORY, "");
                        editor.putString(CommonConstants.ADDRESS_HISTORY_DROP, "");

                        // These keys are stored as ints. Reading any of them with getString would
                        // throw ClassCastException.
                        editor.putInt(CommonConstants.USER_CABTYPE, 0);
                        editor.putInt(CommonConstants.USER_RVALUE, 0);
                        editor.putInt(CommonConstants.USER_TYPE, 0);
                        editor.putInt(CommonConstants.USER_BID, 0);
                        editor.putInt(CommonConstants.USER_STATE, 0);
                        editor.putInt(CommonConstants.USER_LOCAL_LONG_TYPE, 0);
                        editor.putInt(CommonConstants.USER_LOGIN, 0);
                        editor.putInt(CommonConstants.DRIVER_TIME, 0);
                        editor.putInt(CommonConstants.DRIVER_CAR_NUMBER, 0);
                        editor.putInt(CommonConstants.USER_CHANGE_PAYMENT, 0);
                        editor.putInt(CommonConstants.USER_CENTER_CLICK, 0);
                        editor.putInt(CommonConstants.DRIVER_CAR_NUMBER, 0);
                        editor.putInt(CommonConstants.ENTER_DESTINATION, 0);
                        editor.putInt(CommonConstants.TRIP_TYPE, 0);
                        editor.putInt(CommonConstants.LOCATION_ICON_TYPE, 0);


                        // commit writes synchronously, so OpenPageActivity, started just below,
                        // already sees the cleared values.
                        editor.commit();

                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        Intent logoutIntent = new Intent(context, OpenPageActivity.class);
                        startActivity(logoutIntent);

                        // Shows the message text the server sent with the success code.
                        Toast.makeText(context, loginResponse.getErr().getMsg(), Toast.LENGTH_SHORT).show();
                        // Finishing the host removes it from the back stack, so pressing Back from
                        // OpenPageActivity does not return to the logged-in screen.
                        getActivity().finish();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // Reached when the request failed or no body was read, since data is set only
                // after a full read.
                Toast.makeText(context, "Data is null", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
