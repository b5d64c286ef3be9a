/*
 * Shows the signed-in user's booked trips in a list that can be filtered to all, upcoming or
 * completed trips. Each filter button saves a trip type to shared preferences and to the tripType
 * field, then starts GetMyBookingsAsyncTask, which posts the stored phone and token to an endpoint
 * chosen by tripType. The task parses the JSON reply with Gson into GetBookingResponse, which
 * feeds both BookingsAdapter and the row click handler. Tapping a row copies that booking's fields
 * into extras and opens RideDetailsActivity. onCreate must run Initializer before the other setup
 * calls, because they all use the view fields it assigns.
 */
package com.ralbedor.hirecab.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbedor.hirecab.Adapter.BookingsAdapter;
import com.ralbedor.hirecab.Module.GetBookingResponse;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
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
import org.apache.http.params.HttpParams;

public class MyTripsActivity extends Activity
{
	ListView list;
	Button backButton,drawerButton,allButton,upcoming,completed;
	ProgressBar myTripLoader;
	TextView myTripHeader,noTrips;
	GetBookingResponse getMyBooking;
	BookingsAdapter bookingsAdapter;
	ImageView lakeImage;
	/**
	 * tripType selects the endpoint: 2 is upcoming, 3 is completed and any other value is all. It
	 * starts at 1, so the first load fetches all trips. The other three hold values taken from the
	 * last tapped row.
	 */
	int tripType=1,rideDistance,timeDifference,isFuture;
	View v;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trips);
		
		/*Removing defaulting action bar and replacing with custom*/
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		
		
		// The order matters: setFontType, InitializeListener and setScreenSize all dereference
		// views that Initializer looks up, and would fail on null fields if run first.
		Initializer();
		setFontType();
		InitializeListener();
		setScreenSize();
		
		// SRC_ATOP with a black color filter tints the indeterminate spinner black while keeping
		// its shape.
		myTripLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#000000"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		
		// This screen swaps the drawer button for a back button in the custom action bar.
		drawerButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		myTripHeader.setVisibility(View.VISIBLE);
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here, rather than in onCreate, reloads the list every time the screen returns
		// to the front, including after RideDetailsActivity closes. It keeps whatever filter
		// tripType last held, and nothing loads when ShowNetworkDialog returns false.
		if(Utility.ShowNetworkDialog(MyTripsActivity.this)){
			new GetMyBookingsAsyncTask().execute();
		}
	}
	
	
	void Initializer(){
		backButton			= (Button)findViewById(R.id.back);
		drawerButton		= (Button)findViewById(R.id.drawer_layout1);
		myTripHeader		= (TextView)findViewById(R.id.my_trip_header_text);
		noTrips				= (TextView)findViewById(R.id.no_trips);
		allButton			= (Button)findViewById(R.id.all_trips_button);
		upcoming			= (Button)findViewById(R.id.upcoming_button);
		completed			= (Button)findViewById(R.id.completed_button);
		list				= (ListView)findViewById(R.id.booking_list);
		myTripLoader		= (ProgressBar)findViewById(R.id.my_trip_loadProgress);
		
	}
	
	
	void setFontType(){
		myTripHeader.setTypeface(Utility.RobotoBold(MyTripsActivity.this));
		allButton.setTypeface(Utility.LotoRegular(MyTripsActivity.this));
		upcoming.setTypeface(Utility.LotoRegular(MyTripsActivity.this));
		completed.setTypeface(Utility.LotoRegular(MyTripsActivity.this));
	}
	
	
	void InitializeListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Each filter listener follows the same steps: it outlines the other two buttons, fills
		// its own button yellow with white text, saves its type under TRIP_TYPE and refetches.
		// Without a network none of these steps happen, so the highlight stays on the previous
		// filter.
		allButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.ShowNetworkDialog(MyTripsActivity.this)){
					completed.setBackground(getResources().getDrawable(R.drawable.yellow_zero_corner));
					completed.setTextColor(getResources().getColor(R.color.yellow));
					upcoming.setBackground(getResources().getDrawable(R.drawable.yellow_zero_corner));
					upcoming.setTextColor(getResources().getColor(R.color.yellow));
					allButton.setBackgroundColor(getResources().getColor(R.color.yellow));
					allButton.setTextColor(getResources().getColor(R.color.white));
					
					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
							CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = sharedPref.edit();
			    	// tripType must be set before the task starts, because doInBackground reads
			    	// this field to pick the URL. commit writes the preference synchronously
			    	// before the fetch begins.
			    	tripType = 1;
			    	editor.putInt(CommonConstants.TRIP_TYPE, tripType);
			    	editor.commit();
					
					
					
					new GetMyBookingsAsyncTask().execute();
				}
			}
		});
		
		// The upcoming filter stores type 2, which maps to the get_my_upcoming_bookings endpoint.
		upcoming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.ShowNetworkDialog(MyTripsActivity.this)){
					allButton.setBackground(getResources().getDrawable(R.drawable.yellow_zero_corner));
					allButton.setTextColor(getResources().getColor(R.color.yellow));
					completed.setBackground(getResources().getDrawable(R.drawable.yellow_zero_corner));
					completed.setTextColor(getResources().getColor(R.color.yellow));
					upcoming.setBackgroundColor(getResources().getColor(R.color.yellow));
					upcoming.setTextColor(getResources().getColor(R.color.white));
					
					
					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
							CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = sharedPref.edit();
			    	tripType = 2;
			    	editor.putInt(CommonConstants.TRIP_TYPE, tripType);
			    	editor.commit();
					
					new GetMyBookingsAsyncTask().execute();
				}
			}
		});
		
		// The completed filter stores type 3, which maps to the get_my_completed_bookings
		// endpoint.
		completed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.ShowNetworkDialog(MyTripsActivity.this)){
					allButton.setBackground(getResources().getDrawable(R.drawable.yellow_zero_corner));
					allButton.setTextColor(getResources().getColor(R.color.yellow));
					upcoming.setBackground(getResources().getDrawable(R.drawable.yellow_zero_corner));
					upcoming.setTextColor(getResources().getColor(R.color.yellow));
					completed.setBackgroundColor(getResources().getColor(R.color.yellow));
					completed.setTextColor(getResources().getColor(R.color.white));
					
					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
							CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = sharedPref.edit();
			    	tripType = 3;
			    	editor.putInt(CommonConstants.TRIP_TYPE, tripType);
			    	editor.commit();
					
					new GetMyBookingsAsyncTask().execute();
				}
			}
		});
		
		// The position indexes getMyBooking's list directly, which works because the adapter is
		// built from that same list in onPostExecute.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Integer division drops the remainder, so a time_diff of 150 becomes 2 and is
				// sent as "2 Min".
				timeDifference = getMyBooking.getBookings().get(position).getTime_diff()/60;
				isFuture = getMyBooking.getBookings().get(position).getIs_future();
				rideDistance = getMyBooking.getBookings().get(position).getDistance();
				
				Intent i = new Intent(MyTripsActivity.this, RideDetailsActivity.class);
				
	            try
	            {
	                i.putExtra("position", position);
	                i.putExtra("bid", getMyBooking.getBookings().get(position).getBid());
	                // The addresses are URL-decoded here, so RideDetailsActivity receives readable
	                // text.
	                i.putExtra("start_add", URLDecoder.decode(getMyBooking.getBookings().get(position).getStart_add()));
	                i.putExtra("end_add", URLDecoder.decode(getMyBooking.getBookings().get(position).getEnd_add()));
	
	                if(String.valueOf(timeDifference)==null)
	                    i.putExtra("time_diff", "NA");
	                else
	                    i.putExtra("time_diff", String.valueOf(timeDifference)+" Min");
	
	                if(String.valueOf(rideDistance)==null)
	                    i.putExtra("distance", "NA");
	                else
	                    i.putExtra("distance", String.valueOf(rideDistance)+" Mi");
	
	                // A future booking has not been picked up yet, so its pickup time is fixed at
	                // "Not Applicable". For a past booking, picked_at is formatted as time, then "
	                // on ", then date.
	                if(isFuture==1){
	                    i.putExtra("is_future", "1");
	                    i.putExtra("pickup_time","Not Applicable");
	                }
	                else{                    
	                    i.putExtra("is_future", "0");
	
	                    if(getMyBooking.getBookings().get(position).getPicked_at()==null)
	                        i.putExtra("pickup_time","Not Applicable");
	                    else
	                        i.putExtra("pickup_time",Utility.ConvertTime(getMyBooking.getBookings().get(position).getPicked_at())+" on "+Utility.ConvertDate(getMyBooking.getBookings().get(position).getPicked_at()));
	                }
	
	                // A missing amount or payment type is passed as "NA", so the details screen
	                // always receives a string for both.
	                if(getMyBooking.getBookings().get(position).getAmount()==null)
	                    i.putExtra("amount", "NA");

	                else
	                    i.putExtra("amount", getMyBooking.getBookings().get(position).getAmount()); 

	                if(getMyBooking.getBookings().get(position).getPayment_type()==null)
	                    i.putExtra("payment_type","NA");

	                else
	                    i.putExtra("payment_type",getMyBooking.getBookings().get(position).getPayment_type());

	            }catch(Exception e){
	            	// An exception while filling extras is only printed, and the activity still
	            	// starts with whatever extras were added before the failure.
	            	e.printStackTrace();
	            }

				startActivity(i);
			}
		});

	}
	
	
	void setScreenSize(){
		// Screen dimensions are cached in Utility statics and measured only the first time, when
		// screenHeight is still 0.
		if(Utility.screenHeight==0)
			Utility.GetScreenDimensions(MyTripsActivity.this);
		
		/*Header back button Layout setting*/
		RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
		// Sizes are scaled from a benchmark screen, multiplying before dividing to keep integer
		// precision. For example, a screen 1.5 times the benchmark height gives a height of 105
		// px.
		headerParam.height = (Utility.screenHeight*70)/Utility.benchmarkHeight;
		headerParam.width =  (Utility.screenWidth*77)/Utility.benchmarkWidth;
		backButton.setLayoutParams(headerParam);
		
	}
	
	
	/**
	 * The response body is kept in the data field, and onPostExecute reads that field rather than
	 * its result argument.
	 */
	class GetMyBookingsAsyncTask extends AsyncTask<String, String, String>{
		
		ProgressDialog progress;
		String data;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myTripLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#000000"), android.graphics.PorterDuff.Mode.SRC_ATOP);
			// The spinner is shown before the request so it covers the whole network wait.
			myTripLoader.setVisibility(v.VISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) 
	    {
			InputStream is;
    		HttpClient httpclient = new DefaultHttpClient();
        	
        	/*Checking Connection Timeout*/
        	final HttpParams httpParams = httpclient.getParams();
            // The 10000 ms limit applies only to opening the connection, not to reading the reply.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            
            SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
            // Both values default to an empty string when nothing has been saved under their keys.
            String phone = userSettings.getString(CommonConstants.USER_PHONE, "");
            String token = userSettings.getString(CommonConstants.USER_TOKEN, "");
            
            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Hyphens are removed from the phone number before it is sent as ent_phone.
            nameValuePairs.add(new BasicNameValuePair("ent_phone", phone.replace("-", "")));
            nameValuePairs.add(new BasicNameValuePair("ent_token", token));
            
            try {
            	
            	HttpPost httpPost;
            	
            	if(tripType==2)
            		httpPost = new HttpPost(CommonConstants.SERVER_URL+"get_my_upcoming_bookings");
            	else if(tripType==3)
            		httpPost = new HttpPost(CommonConstants.SERVER_URL+"get_my_completed_bookings");
            	else
            		httpPost = new HttpPost(CommonConstants.SERVER_URL+"get_my_bookings");
                
                // The phone and token are sent as a form-encoded POST body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                
                /*Execute HTTP Post Request*/
                HttpResponse response = httpclient.execute(httpPost);
                
        		HttpEntity entity = response.getEntity();
                is = entity.getContent();
                // The body is read line by line as UTF-8, and each line gets a trailing newline
                // added back.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                // The connection manager is shut down only after the body has been fully read.
                httpclient.getConnectionManager().shutdown();
                data = sb.toString();
            
				return data;
		    } 
            catch (Exception e) 
            {
            	e.printStackTrace();
            }
			// On any exception, data is not assigned in this run and the method returns null.
			return null;
	    }
		
		
		@Override
	    protected void onPostExecute(String result) 
	    { 
			if(progress != null){
				progress.dismiss();
			}
			
			// data is set only when the whole response body was read. A failed request leaves it
			// null: the loader goes and a message shows.
			if(data != null){
				try{
					final Gson gson = new Gson();
					getMyBooking = gson.fromJson(data, GetBookingResponse.class);
					
					// An error code of 0 means the request succeeded. Any other code, or an empty
					// body, hides the list and the loader and shows the "no trips" text.
					if(getMyBooking!=null && getMyBooking.getErr().getCode()==0){

						// On success, the server's message is shown as a toast before the list is
						// filled.
						Toast.makeText(MyTripsActivity.this, getMyBooking.getErr().getMsg(), Toast.LENGTH_SHORT).show();
						
						if(getMyBooking!=null && getMyBooking.getBookings().size()>0){
							myTripLoader.setVisibility(v.GONE);
							noTrips.setVisibility(v.GONE);
							list.setVisibility(v.VISIBLE);
							// A fresh adapter is built for each response, replacing the previous
							// filter's rows.
							bookingsAdapter = new BookingsAdapter(getApplicationContext(),getMyBooking.getBookings());
							list.setAdapter(bookingsAdapter);
							
						}
						else{
							list.setVisibility(v.GONE);
							noTrips.setVisibility(v.VISIBLE);
							myTripLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#000000"), android.graphics.PorterDuff.Mode.SRC_ATOP);
							myTripLoader.setVisibility(v.GONE);
							
							// A successful reply with an empty bookings list hides the spinner and
							// list, and shows both the "no trips" text and a toast.
							Toast.makeText(MyTripsActivity.this, "No Trips", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						noTrips.setVisibility(v.VISIBLE);
						myTripLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#000000"), android.graphics.PorterDuff.Mode.SRC_ATOP);
						myTripLoader.setVisibility(v.GONE);
						list.setVisibility(v.GONE);
					}
				}catch(Exception e){
					// A parse error is printed and no view is changed.
					e.printStackTrace();
				}
			} else {
				// With no body read, the spinner is hidden and a toast reports the null data.
				myTripLoader.setVisibility(v.GONE);
				Toast.makeText(MyTripsActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
