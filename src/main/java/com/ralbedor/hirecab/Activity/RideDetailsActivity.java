/*
 * Shows the details of one booking passed in through the launching Intent and lets the user cancel
 * an upcoming ride through a server call. onCreate reads the extras, binds the views, sets fonts,
 * listeners and the back button size, then reads trip type and phone from shared preferences
 * before deciding which buttons to show. The OK and back buttons both store trip type 1 and close
 * the screen. Cancel opens a confirmation dialog whose yes button starts CancelBookingAsyncTask,
 * which posts the booking to the cancel_booking endpoint and, on error code 0, clears the stored
 * user state and booking id and finishes.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbedor.hirecab.Module.GetBookingResponse;
import com.ralbedor.hirecab.Module.LoginResponse;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;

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

public class RideDetailsActivity extends Activity {
	TextView bookingId;
	TextView rideDetails;
	TextView rdAmount;
	Button rdOk;
	Button rdCancel;
	Button rdCompleted;
	ImageView blackCar;
	ImageView lakeImage;
	TextView lakewayRide;
	Button drawerButton;
	Button backButton;
	View v;
	TextView rdPickup;
	TextView rdPickupTime;
	TextView rdDrop;
	TextView rdTimeTaken;
	TextView rdRideDistance;
	TextView rdTotalText;
	TextView rdPaymentText;
	TextView rdTimeText;
	TextView rdRideText;
	TextView rdPayment;
	String phone;
	/**
	 * The default of 1 is replaced in onCreate by the stored value, which falls back to 0 when the
	 * preference key is missing.
	 */
	int tripType=1;
	String token;
	int position;
	int bid;
	String reason;
	int reasonType=6;
	String timeDiff;
	String rideDistance;
	String pickupTime;
	String endAddress;
	String startAddress;
	String paymentType;
	Dialog dialog;
	String amount;
	String isFuture;
	Intent i;
	GetBookingResponse getMybookings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_details);
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		i = getIntent();
		position=i.getIntExtra("position", 0);
		// A missing bid extra gives 0, which is then both displayed and sent in the cancel
		// request.
		bid=i.getIntExtra("bid", 0);
		startAddress=i.getStringExtra("start_add");
		endAddress=i.getStringExtra("end_add");
		pickupTime=i.getStringExtra("pickup_time");
		timeDiff=i.getStringExtra("time_diff");
		rideDistance=i.getStringExtra("distance");
		// When this extra is absent, isFuture is null. Unless tripType is 2, the equals call below
		// throws, the catch swallows it, and the buttons keep their layout defaults.
		isFuture=i.getStringExtra("is_future");
		amount=i.getStringExtra("amount");
		paymentType=i.getStringExtra("payment_type");
		// Initializer must run first because the next three calls dereference the views it binds.
		// GetValuesFromPreferences must run before the tripType test below, or that test sees the
		// field default of 1.
		Initializer();
		SetFontType();
		InitializeListener();
		SetScreenSize();
		GetValuesFromPreferences();
		// The View constants are static, so reading them through the unassigned field v never
		// dereferences it.
		drawerButton.setVisibility(v.INVISIBLE);
		backButton.setVisibility(v.VISIBLE);
		rideDetails.setVisibility(v.VISIBLE);
		getMybookings=new GetBookingResponse();
		bookingId.setText("Booking Id : "+bid);
		rdPickup.setText(startAddress);
		try {
			// Trip type 2 or a future ride can still be cancelled; a past ride is shown as completed
			if(tripType==2 || isFuture.equals("1")){
				rdCancel.setVisibility(v.VISIBLE);
				rdOk.setVisibility(v.GONE);
				rdCompleted.setText("CONFIRMED");
				rdCompleted.setBackgroundDrawable(getResources().getDrawable(R.drawable.border1));
			}else if(isFuture.equals("0")){
				rdCancel.setVisibility(v.GONE);
				rdOk.setVisibility(v.VISIBLE);
				rdCompleted.setText("COMPLETED");
				rdCompleted.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_border));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rdDrop.setText(endAddress);
			rdPickupTime.setText(pickupTime);
			rdTimeTaken.setText(timeDiff);
			rdRideDistance.setText(rideDistance);
			// String concatenation turns a missing amount into the text "$ null" instead of
			// throwing.
			rdAmount.setText("$ "+amount);
			rdRideDistance.setText(rideDistance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Payment codes map as 1 to Cash, 2 to Paypal and 3 to Credit Card, and any other code
			// to NA. A null paymentType throws, and the catch leaves the layout's default text.
			if(paymentType.equals("1"))
				rdPayment.setText("Cash");
			else if(paymentType.equals("2"))
				rdPayment.setText("Paypal");
			else if(paymentType.equals("3"))
				rdPayment.setText("Credit Card");
			else
				rdPayment.setText("NA");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Missing keys give trip type 0 and an empty phone. The phone is later stripped of dashes and
	 * sent with the cancel request.
	 */
	void GetValuesFromPreferences(){
		SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		try {	
			tripType = userSettings.getInt(CommonConstants.TRIP_TYPE,0);
			phone=userSettings.getString(CommonConstants.USER_PHONE,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every lookup here assumes activity_ride_details defines these ids. A missing id yields null
	 * and a NullPointerException in the setup calls that follow.
	 */
	void Initializer(){
		backButton=(Button)findViewById(R.id.back);
		drawerButton=(Button)findViewById(R.id.drawer_layout1);
		rdCompleted=(Button)findViewById(R.id.ride_details_completed);
		rdCancel=(Button)findViewById(R.id.ride_details_cancel);
		rdOk=(Button)findViewById(R.id.ride_details_ok);
		blackCar=(ImageView)findViewById(R.id.black_car);
		rideDetails=(TextView)findViewById(R.id.ride_details_header_text);
		lakewayRide=(TextView)findViewById(R.id.text1);
		bookingId=(TextView)findViewById(R.id.text2);
		rdPickup=(TextView)findViewById(R.id.ride_details_pickup);
		rdDrop=(TextView)findViewById(R.id.ride_details_drop);
		rdPickupTime=(TextView)findViewById(R.id.ride_details_pic_time);
		rdTimeText=(TextView)findViewById(R.id.rd_time_taken_text);
		rdRideText=(TextView)findViewById(R.id.rd_ride_distance_text);
		rdTimeTaken=(TextView)findViewById(R.id.ride_details_time_taken);
		rdRideDistance=(TextView)findViewById(R.id.ride_details_ride_distance);
		rdTotalText=(TextView)findViewById(R.id.rd_total_bill_text);
		rdAmount=(TextView)findViewById(R.id.ride_details_amount);
		rdPaymentText=(TextView)findViewById(R.id.rd_payment_text);
		rdPayment=(TextView)findViewById(R.id.ride_details_payment);
	}
	void SetFontType(){
		rideDetails.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		rdCompleted.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		rdPickup.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		rdDrop.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		rdPickupTime.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		rdTotalText.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		rdPaymentText.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		rdPayment.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
		lakewayRide.setTypeface(Utility.RobotoBold(RideDetailsActivity.this));
		rdAmount.setTypeface(Utility.LotoBold(RideDetailsActivity.this));
		rdOk.setTypeface(Utility.LotoRegular(RideDetailsActivity.this));
	}
	void InitializeListener(){
		rdOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so trip type 1 is stored before finish closes the
				// screen.
				SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				tripType=1;
				editor.putInt(CommonConstants.TRIP_TYPE, tripType);
				editor.commit();
				finish();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				tripType=1;
				editor.putInt(CommonConstants.TRIP_TYPE, tripType);
				editor.commit();
				finish();
			}
		});
		// A new dialog is built on every tap and kept in the field so onPostExecute can dismiss it
		// after a successful cancel.
		rdCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog=new Dialog(RideDetailsActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.cancel_conformation_popup);
				TextView rdCancelHearderText=(TextView)dialog.findViewById(R.id.rd_cancel_header_text);
				TextView rdCancelText=(TextView)dialog.findViewById(R.id.rd_cancel_text);
				Button rdYes=(Button)dialog.findViewById(R.id.rd_yes);
				Button rdNo=(Button)dialog.findViewById(R.id.rd_no);
				rdCancelHearderText.setTypeface(Utility.AllerFontRegular(RideDetailsActivity.this));
				rdCancelText.setTypeface(Utility.AllerFontRegular(RideDetailsActivity.this));
				rdYes.setTypeface(Utility.AllerFontRegular(RideDetailsActivity.this));
				rdNo.setTypeface(Utility.AllerFontRegular(RideDetailsActivity.this));	
				rdYes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each tap starts a new task instance, since an AsyncTask can be executed
						// only once.
						new CancelBookingAsyncTask().execute();
					}
				});
				rdNo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	void SetScreenSize(){
		// Screen dimensions are cached in static Utility fields and measured only while the height
		// is still 0.
		if(Utility.screenHeight==0)
			Utility.GetScreenDimensions(RideDetailsActivity.this);
		android.widget.RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
		// Multiplying before dividing keeps integer precision. For example, if screenHeight is
		// twice benchmarkHeight, the height becomes 140.
		backParam.height = Utility.screenHeight*70/Utility.benchmarkHeight;
		backParam.width = Utility.screenWidth*77/Utility.benchmarkWidth;
		backButton.setLayoutParams(backParam);
	}
	class CancelBookingAsyncTask extends AsyncTask<String, String, String>{
		String data;
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			// The 10000 ms limit covers only establishing the connection.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
			// The token is read when the request runs, so a token saved after this screen opened
			// is still used. A missing token is sent as an empty string.
			token=userSettings.getString(CommonConstants.USER_TOKEN,"");
			reason="Upcoming Trip Canceled";
			reasonType=6;
			// The capacity of 2 is only an initial size; the list grows to hold the five
			// parameters.
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			// Dashes are removed before sending, so "12-34" is posted as "1234".
			params.add(new BasicNameValuePair("ent_phone", phone.replace("-", "")));
			params.add(new BasicNameValuePair("ent_token",token));
			params.add(new BasicNameValuePair("ent_bid",""+bid));
			params.add(new BasicNameValuePair("ent_reason",reason));
			params.add(new BasicNameValuePair("ent_reason_type",""+reasonType));
			try {
				HttpPost post = new HttpPost(CommonConstants.SERVER_URL+"cancel_booking");
				post.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(post);

				BufferedReader reader;
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// The whole body is read line by line, with a newline appended after each line.
				// The 8 is the reader's buffer size in characters.
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
				httpclient.getConnectionManager().shutdown();
				data = sb.toString();
				return data;
			} catch (Exception e) {
				e.printStackTrace();
				// Returning null leaves the data field null as well, which onPostExecute reports
				// as "Data is null".
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// Tests the field, not result. Both stay null when the request throws, so a failed
			// call shows a message and the dialog stays open.
			if(data!=null){
				try {
					Gson gson=new Gson();
					LoginResponse loginResponse=gson.fromJson(data, LoginResponse.class);
					// Only error code 0 counts as success; any other code shows the server's message.
					// A response without an err object throws here, and the catch leaves the screen
					// as it is.
					if(loginResponse.getErr().getCode()==0){
						SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						// Resetting the stored user state and booking id to 0 happens before
						// finish, so screens that read these preferences afterwards see no active
						// booking.
						editor.putInt(CommonConstants.USER_STATE, 0);
						editor.putInt(CommonConstants.USER_BID, 0);
						editor.commit();
						dialog.dismiss();
						finish();
					} else {
						Toast.makeText(RideDetailsActivity.this, loginResponse.getErr().getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(RideDetailsActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
