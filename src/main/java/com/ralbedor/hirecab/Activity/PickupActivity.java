/*
 * Lets the user choose a pickup address. Each change to the search field sends the text to the
 * Places autocomplete API on a background task, and the predictions fill the list; at start the
 * list shows a history of earlier picks, read as JSON from shared preferences. Tapping a row
 * copies its text into MapActivity's static views and geocodes it on a second task. The first
 * match's coordinates and the reordered history (newest first, at most five entries) are saved
 * back to preferences and returned to the caller as the activity result. The fields predict and
 * predictions are shared between the UI thread and these tasks.
 */
package com.ralbedor.hirecab.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.ralbedor.hirecab.Adapter.AddressAdapter;
import com.ralbedor.hirecab.Module.AddressListResponse;
import com.ralbedor.hirecab.Module.Predictions;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class PickupActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * Built in onCreate with enableAutoManage, so it connects and disconnects with this activity's
     * lifecycle. GetAddressAsynTask passes it to every autocomplete request.
     */
    protected GoogleApiClient mGoogleApiClient;
    AutocompleteFilter mAutocompleteFilter;

    LatLngBounds BOUNDS_GREATER_SYDNEY;

    View v;
    LinearLayout pickupHeader;
    RelativeLayout addressLayout;
    Button backButton,drawerButton,searchButton;
    ListView list;
    EditText pickupEdit;
    String pickupText,sText;
    TextView picHeader;
    ProgressBar addressLoader;
    /**
     * locIconType is reset to 1 and written to preferences in every onCreate.
     */
    int i,locIconType = 1;
    ImageView lakeImage;
    /**
     * Set by GeocoderTask just before callback runs; callback reads latLng and needs it to be
     * non-null.
     */
    Address address;
    LatLng latLng;
    // Google Map
    GoogleMap google;
    /**
     * Saved pick history, newest first. It is loaded in onCreate, reordered and capped in
     * GeocoderTask, and written back in callback.
     */
    ArrayList<Predictions> predict = new ArrayList<Predictions>();
    /**
     * jsonString holds the raw history JSON read by GetValuesFromPreferences; jsonFavorites is the
     * JSON that callback writes back.
     */
    String jsonFavorites, jsonString;
    /**
     * Latest autocomplete results. Each successful search replaces this list with a new one, and
     * GetAddressAsynTask.onPostExecute reads it.
     */
    ArrayList<Predictions> predictions= new ArrayList<Predictions>();
    AddressAdapter addressPickUp = null;
    Gson gson = new Gson();
    Intent inte;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pickup);
        // With client id 0 and this activity as the failure listener, connection errors that can't
        // be resolved are sent to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient
                .Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        getActionBar().setCustomView(R.layout.action_bar1);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(getActionBar().DISPLAY_SHOW_CUSTOM);

        // Initializer must run first, because the font, listener and sizing steps all use the
        // views it looks up.
        Initializer();
        setFontType();
        InitializeListener();
        setScreenSize();
        // Fills jsonString, so it must run before the history is parsed in the try block below.
        GetValuesFromPreferences();
        pickupEdit.requestFocus();

        // v is only used to reach View's static constants; Java resolves v.VISIBLE at compile
        // time, so the field's value is never read.
        backButton.setVisibility(v.VISIBLE);
        drawerButton.setVisibility(v.GONE);
        picHeader.setVisibility(v.VISIBLE);
        pickupHeader.setVisibility(v.VISIBLE);

        inte = getIntent();
        // Tints the spinner on the search screen; the list click handler re-tints it before
        // geocoding.
        addressLoader.getIndeterminateDrawable().setColorFilter(android.graphics.Color
                .parseColor("#FBD007"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // If no history is saved or it can't be parsed, the exception is caught here. predict then
        // keeps its empty initial list, and the list gets no adapter until a search returns
        // results.
        try {
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            locIconType = 1;
            editor.putInt(CommonConstants.LOCATION_ICON_TYPE, locIconType);
            // commit writes synchronously, so the icon type is stored before onCreate returns.
            editor.commit();

            AddressListResponse jsonAddressResponse = gson.fromJson(jsonString, AddressListResponse.class);
            predict = jsonAddressResponse.getPredictions();
            addressLayout.setVisibility(View.VISIBLE);

            addressPickUp = new AddressAdapter(getApplicationContext(), predict);
            list.setAdapter(addressPickUp);
        } catch (Exception ex) {ex.printStackTrace();}
    }

    /** Method to retrieve values from preferences*/
    void GetValuesFromPreferences() {
        SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        try {
            // An empty default means a first run has no history JSON to parse.
            jsonString = userSettings.getString(CommonConstants.ADDRESS_HISTORY, "");
        }catch (Exception ex){ex.printStackTrace();}
    }

    void Initializer() {
        backButton=(Button)findViewById(R.id.back);
        drawerButton=(Button)findViewById(R.id.drawer_layout1);
        searchButton=(Button)findViewById(R.id.search_button);
        pickupHeader=(LinearLayout)findViewById(R.id.pickup_header);
        addressLayout=(RelativeLayout)findViewById(R.id.address_layout);
        pickupEdit = (EditText) findViewById(R.id.edit_text);
        picHeader=(TextView)findViewById(R.id.pickup_header_text);
        list = (ListView) findViewById(R.id.list);
        addressLoader=(ProgressBar)findViewById(R.id.pickup_loadProgress);
    }

    /** Method to set fonts for a specified views*/
    void setFontType(){
        pickupEdit.setTypeface(Utility.LotoRegular(this));
        picHeader.setTypeface(Utility. RobotoBold(this));
    }

    /**
     * Runs on every text change and on the search button. A search starts only when the Utility
     * network check returns true and the field is not empty, so deleting all text leaves the last
     * results on screen.
     */
    public void Search(){
        if(Utility.ShowNetworkDialog(PickupActivity.this)){
            pickupEdit.setTextColor(getResources().getColor(R.color.black));
            sText = pickupEdit.getText().toString();
            if(sText.length()>0){
                addressLayout.setVisibility(v.VISIBLE);
                new GetAddressAsynTask().execute();
            }
        }
    }
    /**-----------------------------LISTENERS----------------------------------*/
    /** Method to initialize the Listener for the views.*/
    void InitializeListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // A tap puts the cursor at the end of the current text.
        pickupEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickupEdit.setSelection(pickupEdit.getText().length());
                pickupEdit.setCursorVisible(true);
            }
        });
        pickupEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    pickupEdit.setCursorVisible(true);
                }
            }
        });
        pickupEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            // Fires on every change, deletions included, so each keystroke can start an
            // autocomplete request.
            public void onTextChanged(CharSequence arg0, int start,
                                      int before, int count) {
                Search();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            List<Address> addressList = null;

            public void onClick(View arg0) {
                Search();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(Utility.ShowNetworkDialog(PickupActivity.this)){
                    // The list and header stay hidden while geocoding runs; GeocoderTask shows
                    // them again only when nothing is found.
                    addressLayout.setVisibility(v.INVISIBLE);
                    pickupHeader.setVisibility(v.GONE);
                    addressLoader.getIndeterminateDrawable().setColorFilter(android.graphics.Color
                            .parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    try {
                        // The row is read from the list the screen shows: the saved history in
                        // predict, or the last search that found predictions.
                        pickupText = ((Predictions) parent.getItemAtPosition(position)).getDescription();
                    }catch (Exception e){e.printStackTrace();}
                    // MapActivity's static text views show the tapped text at once, before it is
                    // geocoded.
                    MapActivity.centerText.setText(pickupText);
                    MapActivity.searchText.setText(pickupText);
                    // If reading the row failed, pickupText keeps its earlier value, so the
                    // geocoder runs only when some text is available.
                    if(pickupText != null && !pickupText.equals("")){
                        try {
                            new GeocoderTask().execute(pickupText);
                        } catch (Exception e) { e.printStackTrace();}
                    }
                }
            }
        });
    }

    /**
     * Scales three views from benchmark sizes to this screen by integer arithmetic. For example,
     * if screenWidth equals twice benchmarkWidth, the field becomes 1200 px wide and the back
     * button 154 px wide; results are rounded down.
     */
    void setScreenSize(){
        // Screen dimensions are measured once and kept in Utility's static fields; a height of
        // zero means they have not been measured yet.
        if(Utility.screenHeight==0){
            Utility.GetScreenDimensions(this);
        }
        LinearLayout.LayoutParams pickupEditParam= (LinearLayout.LayoutParams) pickupEdit.getLayoutParams();
        RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        RelativeLayout.LayoutParams searchButtonParam = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();

        pickupEditParam.width=((Utility.screenWidth*600)/Utility.benchmarkWidth);
        pickupEdit.setLayoutParams(pickupEditParam);

        backParam.height= (Utility.screenHeight*70)/Utility.benchmarkHeight;
        backParam.width= (Utility.screenWidth*77)/Utility.benchmarkWidth;
        backButton.setLayoutParams(backParam);

        searchButtonParam.height=(Utility.screenHeight*63)/Utility.benchmarkHeight;
        searchButtonParam.width=(Utility.screenWidth*57)/Utility.benchmarkWidth;
        searchButton.setLayoutParams(searchButtonParam);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Ignores its parameters and reads the sText field on the worker thread, so it searches
     * whatever text is current when it runs. It always returns null, and onPostExecute works only
     * from the predictions field.
     */
    class GetAddressAsynTask extends AsyncTask<String, String, String> {
        String data;
        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
            try {
                    // await below blocks the worker thread until the API answers or 60 seconds
                    // pass.
                    PendingResult<AutocompletePredictionBuffer> results =
                            Places.GeoDataApi
                                    .getAutocompletePredictions(mGoogleApiClient, sText,
                                            BOUNDS_GREATER_SYDNEY, mAutocompleteFilter);
                    // This method should have been called off the main UI thread. Block and wait for at most 60s
                    // for a result from the API.
                    AutocompletePredictionBuffer autocompletePredictions = results
                            .await(60, TimeUnit.SECONDS);

                    // Confirm that the query completed successfully
                    final com.google.android.gms.common.api.Status status = autocompletePredictions.getStatus();
                    // On failure predictions is left unchanged, so onPostExecute shows the
                    // previous results again, or the spinner if there were none.
                    if (!status.isSuccess()) {
                        // This runs off the main thread, so the toast is shown from the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(PickupActivity.this, "Error contacting API: " + status.toString(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.e("", "Error getting autocomplete prediction API call: " + status.toString());
                        // The failed buffer is released here; the success path releases it through
                        // freezeAndClose.
                        autocompletePredictions.release();
                    }else{
                        Log.i("", "Query completed. Received " + autocompletePredictions.getCount()
                                + " predictions.");
                        // freezeAndClose copies every prediction into a plain list and closes the
                        // buffer.
                        ArrayList<AutocompletePrediction> prediction =  DataBufferUtils.freezeAndClose(autocompletePredictions);
                        // A new list replaces the old one rather than clearing it. onPostExecute
                        // reads whatever list is current.
                        predictions = new ArrayList<Predictions>();
                        for(int i = 0; i < prediction.size(); i++){
                            // Passing null as the style returns the full text with no highlighting
                            // spans.
                            CharSequence location = prediction.get(i).getFullText(null);
                            Predictions pre = new Predictions();
                            pre.setDescription(location.toString());
                            predictions.add(pre);
                        }
                    }
            }catch (Exception ex){ex.printStackTrace();}
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // With no results the spinner shows and the search button hides. They stay that
                // way until a later search returns results.
                if(predictions!=null && predictions.size()>0){
                    addressLoader.setVisibility(v.GONE);
                    searchButton.setVisibility(v.VISIBLE);
                    // A new adapter is built over the new list; the saved history in predict is
                    // left unchanged.
                    addressPickUp = new AddressAdapter(getApplicationContext(), predictions);
                    list.setAdapter(addressPickUp);
                }else{
                    addressLoader.setVisibility(v.VISIBLE);
                    searchButton.setVisibility(v.GONE);
                }
            }catch(Exception ex){ex.printStackTrace();}
        }
    }

    /** Saves the address history and returns the selected location to the caller */
    public void callback() {
        // Called only from GeocoderTask after latLng is set. It persists the history and the
        // coordinates, then returns the tapped text and its coordinates as strings and closes the
        // activity.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        AddressListResponse addressList = new AddressListResponse();
        addressList.setPredictions(predict);
        jsonFavorites = gson.toJson(addressList);
        // Stores the LatLng's toString text, not separate numbers.
        editor.putString(CommonConstants.USER_PICKUP_LATLNG,String.valueOf(latLng));
        editor.putString(CommonConstants.ADDRESS_HISTORY, jsonFavorites);
        editor.commit();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result",pickupText);
        // Doubles become plain strings here: a latitude of 12.5 becomes "12.5", which the caller
        // must parse.
        returnIntent.putExtra("lat", ""+latLng.latitude);
        returnIntent.putExtra("lng", ""+latLng.longitude);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    // An AsyncTask class for accessing the GeoCoding Web Service
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{
        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(getBaseContext());
            List<Address> addresses = null;

            // An IOException leaves addresses null, so onPostExecute takes the "No Location found"
            // branch.
            try {
                // Getting a maximum of 10 Address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 10);
            } catch (IOException e) {e.printStackTrace();}
            return addresses;
        }
        @Override
        protected void onPostExecute(List<Address> addresses) {
            // With no match the list and the search field show again, so another can be picked.
            if(addresses == null || addresses.size()==0){
                Toast.makeText(getBaseContext(), "No Location found", Toast.LENGTH_SHORT).show();
                addressLayout.setVisibility(v.VISIBLE);
                pickupHeader.setVisibility(v.VISIBLE);
                return;
            }
            // Storing each matching address in the recent history and returning it
            try{
                for(int i=0;i<addresses.size();i++){
                    address = addresses.get(i);
                    // These coordinates are what callback saves and returns.
                    latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    // Joins the first address line and the country name. When
                    // getMaxAddressLineIndex is 0 the first part is empty, so the title becomes ",
                    // " followed by the country name.
                    String addressText = String.format("%s, %s",
                            address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                            address.getCountryName());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(addressText);
                    // The history stores the tapped row's text, not the geocoded address.
                    Predictions pred = new Predictions();
                    pred.setDescription(pickupText);
                    int i1;
                    // Duplicates are matched by exact description. A repeat moves to the front:
                    // with history [A, B, C], picking C removes index 2 and inserts it at 0,
                    // giving [C, A, B].
                    for (i1 = 0; i1 < predict.size(); i1++) {
                        if (predict.get(i1).getDescription().equals(pred.getDescription())){
                            predict.remove(i1);
                            predict.add(0,pred);
                            callback();
                            return;
                        }
                    }
                    // Reached only when no entry matched, so the selection is new and is added at
                    // the front. History holds at most five entries: the oldest (index 4) is
                    // dropped first. Only the first geocoder match is used.
                    if(i1 == predict.size()){
                        // Example: with history [A, B, C, D, E], picking F removes E and gives [F,
                        // A, B, C, D].
                        if(predict.size()>=5){
                            predict.remove(4);
                        }
                        predict.add(0,pred);
                    }
                    callback();
                    return;
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }
}
