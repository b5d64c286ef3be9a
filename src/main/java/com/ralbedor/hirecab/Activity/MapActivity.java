/*
 * Runs the rider's main map screen. After the views are found and wired, the map loads
 * asynchronously into googleMap, the search field and payment button open other screens for a
 * result, and onActivityResult applies what they return. Driver news reaches ShowPush two ways:
 * from the intent that launched this screen, and, while the screen is in front, from the local
 * "push" broadcast registered in onResume and dropped in onPause. activeId is the flag shared with
 * the push service that picks between those two paths.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.DrawerFragment;

/**
 * The main screen: the map with the pickup search, the drawer, the way to pay, and the driver's
 * news from push messages.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback {
    // PickupActivity writes the chosen address into both.
    public static TextView searchText, centerText;
    // 1 while this screen is in front: GcmIntentService then broadcasts "push" instead of notifying.
    public static int activeId;

    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    static final int PICKUP_REQUEST = 1, PAYMENT_REQUEST = 2;
    // The news of each push type, 1 to 5; rValue 0 to 2 names the way to pay.
    static final String[] DRIVER_NEWS = {"", "Driver On The Way", "Driver Reached", "Driver Start Trip",
            "Driver End Trip", "Driver Canceled Trip"};
    static final String[] PAYMENT_NAMES = {"Cash", "PayPal", "Credit Card"};

    Button drawerButton, backButton, paymentButton;
    TextView driverStateText, paymentText;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    DrawerFragment drawerFragment;
    MapView mapView;
    GoogleMap googleMap;
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getActionBar().setCustomView(R.layout.action_bar1);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Views must be found before InitializeListener and setUp use them.
        Initializer();
        InitializeListener();
        drawerButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        drawerFragment.setUp(drawerLayout, toolbar);
        // The map arrives later through onMapReady, which stores it in googleMap for the pickup
        // result to use.
        mapView.getMapAsync(this);
        // A notification opens this screen with the push's extras.
        ShowPush(getIntent());
    }

    void Initializer() {
        drawerButton = (Button) findViewById(R.id.drawer_layout1);
        backButton = (Button) findViewById(R.id.back);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mapView = (MapView) findViewById(R.id.map);
        searchText = (TextView) findViewById(R.id.search_text);
        centerText = (TextView) findViewById(R.id.center_text);
        driverStateText = (TextView) findViewById(R.id.driver_state_text);
        paymentButton = (Button) findViewById(R.id.payment_button);
        paymentText = (TextView) findViewById(R.id.payment_text);
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
    }

    void InitializeListener() {
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MapActivity.this, PickupActivity.class), PICKUP_REQUEST);
            }
        });
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MapActivity.this, ChangePaymentActivity.class), PAYMENT_REQUEST);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and cleared on every pause, so the flag is 1 only while this screen
        // is in front. Registering here and unregistering in onPause keeps the two calls paired.
        activeId = 1;
        registerReceiver(pushReceiver, new IntentFilter("push"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        activeId = 0;
        unregisterReceiver(pushReceiver);
    }

    /**
     * Hears the "push" broadcast only between onResume and onPause, and shows it the same way as a
     * launching notification.
     */
    BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShowPush(intent);
        }
    };

    /** Shows the driver's news; at the trip's end (type 4) opens the receipt with the amount. */
    void ShowPush(Intent intent) {
        // A launch without push extras gives type 0, which the range check turns away, so an
        // ordinary start shows nothing. A type of 6 or more is ignored as well.
        int type = intent.getIntExtra("type", 0);
        if (type < 1 || type >= DRIVER_NEWS.length)
            return;
        // For example, type 2 shows "Driver Reached" and stops there. Only type 4 also opens the
        // receipt, passing on the push's "amount" text as it came.
        driverStateText.setText(DRIVER_NEWS[type]);
        driverStateText.setVisibility(View.VISIBLE);
        if (type == 4) {
            Intent receipt = new Intent(this, ReceiptActivity.class);
            receipt.putExtra("amount", intent.getStringExtra("amount"));
            startActivity(receipt);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the map and the payment text as they were.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == PICKUP_REQUEST) {
            // The pickup screen returns its coordinates as text, so they are parsed here. clear()
            // removes the previous pickup marker before the new one is added, and the camera then
            // zooms to level 15 on it.
            LatLng latLng = new LatLng(Double.parseDouble(data.getStringExtra("lat")),
                    Double.parseDouble(data.getStringExtra("lng")));
            googleMap.clear();
            marker = googleMap.addMarker(new MarkerOptions().position(latLng).title(data.getStringExtra("result")));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        } else if (requestCode == PAYMENT_REQUEST) {
            // An rValue of 2 shows "Credit Card"; a missing extra counts as 0 and shows "Cash".
            paymentText.setText(PAYMENT_NAMES[data.getIntExtra("rValue", 0)]);
        }
    }
}
