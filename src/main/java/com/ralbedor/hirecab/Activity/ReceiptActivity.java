/*
 * Shows the end-of-ride receipt (fare, driver photo and name, cab category and distance) and lets
 * the rider rate the driver from one to five stars. onCreate binds and styles the views, wires the
 * listeners, loads session values from shared preferences and sizes the layouts, then fills the
 * screen from the launching intent. On every resume that passes the network check,
 * GetBookingDetailsAsyncTask posts phone, token and booking id and refreshes distance, fare and
 * cab label from the JSON reply. Submit posts the chosen rating through RatingsAsynTask; a reply
 * with error code 0 resets the stored booking state and closes the screen. Both tasks reread
 * preferences on their worker thread and write into the activity's shared fields.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbedor.hirecab.Module.GetBookingDetailsResponse;
import com.ralbedor.hirecab.Module.LoginResponse;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;
import com.squareup.picasso.Picasso;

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

public class ReceiptActivity extends Activity {
	View v;
	Intent inte;
	/**
	 * rating stays 0 until a star is tapped, and submit sends nothing until then.
	 */
	int states, bid, cabType, rating, distance;
	String token, driverImage, picTime, dropTime, driverName, vehicleNumber,
			amountDollar, phone;
	Button backButton, drawerButton, starButton1, starButton2, starButton3,
			starButton4, starButton5, submitButton;
	TextView receiptTitle, dollar, amount, rDriverName, rDistance, rDistanceKm,
			rCabType, rMini, rate;
	ImageView rDriverImage, lakeImage;
	LinearLayout rateLayout, driverInfo;
	/**
	 * Holds the last parsed booking-details reply; it stays null until GetBookingDetailsAsyncTask
	 * has parsed one.
	 */
	GetBookingDetailsResponse getBookingDetailsResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt);
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Initializer must run first, because setFontType, InitializeListener and setScreenSize
		// all dereference the view fields it assigns and would throw NullPointerException on
		// nulls.
		Initializer();
		setFontType();
		InitializeListener();
		// Preferences are read before the intent extras, so the driver image, name and cab type
		// from the intent replace the stored ones. A missing string extra comes back as null and
		// overwrites the stored value. A missing cab_type gives 0.
		GetValuesFromPreferences();
		setScreenSize();
		// v is never assigned, but INVISIBLE and VISIBLE are static constants, which Java resolves
		// by type, so these calls do not throw.
		drawerButton.setVisibility(v.INVISIBLE);
		receiptTitle.setVisibility(v.VISIBLE);
		backButton.setVisibility(v.INVISIBLE);
		inte = getIntent();
		amountDollar = inte.getStringExtra("amount");
		driverImage = inte.getStringExtra("driver_image");
		driverName = inte.getStringExtra("driver_name");
		cabType = inte.getIntExtra("cab_type", 0);
		picTime = inte.getStringExtra("picked_at");
		dropTime = inte.getStringExtra("dropped_at");
		// The intent's fare shows only until the booking-details reply replaces it in
		// onPostExecute.
		amount.setText(amountDollar);
		try {
			// A null driverImage makes equals throw; the catch below logs it and leaves the image
			// view with its layout default.
			if (driverImage.equals("")) {
				// For an empty path, Picasso is given a fixed string with the profil_pic
				// placeholder, so the placeholder fills the driver slot.
				Picasso.with(this).load("313gjhg").placeholder(R.drawable.profil_pic).into(rDriverImage);
			} else {
				Picasso.with(this).load(driverImage).into(rDriverImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		rDriverName.setText(driverName);

		// Type 1 shows "CAB X" and type 2 shows "CAB Y"; any other value, including the default 0,
		// leaves rMini's text from the layout.
		if (cabType == 1) {
            rMini.setText("CAB X");
        } else if (cabType ==2) {
            rMini.setText("CAB Y");
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen fetches the booking details again.
		// Nothing is sent when ShowNetworkDialog returns false.
		if(Utility.ShowNetworkDialog(ReceiptActivity.this)) {
		new GetBookingDetailsAsyncTask().execute();
		}
	}

	/**
	 * Fills the shared session fields. It is called from onCreate and again on each task's worker
	 * thread, so every request uses the bid and token stored at that moment.
	 */
	void GetValuesFromPreferences() {

		// START GETTING VALUES FROM PREFERENCES//
		SharedPreferences user = getSharedPreferences(
				CommonConstants.USER_SETTINGS_PREFERENCE, 0);
		try {
			// states is passed as its own default, so a missing key leaves its current value
			// untouched; the other keys fall back to "" or 0.
			states = user.getInt(CommonConstants.USER_STATE, states);
			phone = user.getString(CommonConstants.USER_PHONE, "");
			bid = user.getInt(CommonConstants.USER_BID, 0);
			token = user.getString(CommonConstants.USER_TOKEN, "");
			cabType = user.getInt(CommonConstants.USER_CABTYPE, 0);
			driverImage = user.getString(CommonConstants.DRIVER_IMAGE, "");
			driverName = user.getString(CommonConstants.DRIVER_NAME, "");
			vehicleNumber = user.getString(CommonConstants.DRIVER_CAR_NUMBER,
					"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// END GETTING VALUES FROM PREFERENCES//
	}

	void Initializer() {
		backButton = (Button) findViewById(R.id.back);
		drawerButton = (Button) findViewById(R.id.drawer_layout1);
		receiptTitle = (TextView) findViewById(R.id.receipt_header_text);
		dollar = (TextView) findViewById(R.id.dollar);
		amount = (TextView) findViewById(R.id.amount);
		rDriverImage = (ImageView) findViewById(R.id.receipt_driver_image);
		rDriverName = (TextView) findViewById(R.id.receipt_driver_name);
		rDistance = (TextView) findViewById(R.id.distance);
		rDistanceKm = (TextView) findViewById(R.id.distance_km);
		rCabType = (TextView) findViewById(R.id.receipt_cab_type_text);
		rMini = (TextView) findViewById(R.id.receipt_mini_text);
		rate = (TextView) findViewById(R.id.rate_text);
		starButton1 = (Button) findViewById(R.id.star1);
		starButton2 = (Button) findViewById(R.id.star2);
		starButton3 = (Button) findViewById(R.id.star3);
		starButton4 = (Button) findViewById(R.id.star4);
		starButton5 = (Button) findViewById(R.id.star5);
		submitButton = (Button) findViewById(R.id.submit_text);
		driverInfo = (LinearLayout) findViewById(R.id.driver_info);
		rateLayout = (LinearLayout) findViewById(R.id.rate_layout);
	}

	void setFontType() {
		receiptTitle.setTypeface(Utility.RobotoBold(ReceiptActivity.this));
		rate.setTypeface(Utility.LotoBold(ReceiptActivity.this));
		submitButton.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
		dollar.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
		amount.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
		rDriverName.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
		rDistance.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
		rDistanceKm.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
		rCabType.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
		rMini.setTypeface(Utility.LotoRegular(ReceiptActivity.this));
	}

	void InitializeListener() {
		// Each star listener sets rating to its own position and gives stars 1 to n the full_star
		// drawable and the rest the outline one. For example, tapping star 3 sets rating 3, fills
		// stars 1 to 3 and empties stars 4 and 5.
		starButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				rating = 1;
				starButton1.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton2.setBackground(getResources().getDrawable(
						R.drawable.star));
				starButton3.setBackground(getResources().getDrawable(
						R.drawable.star));
				starButton4.setBackground(getResources().getDrawable(
						R.drawable.star));
				starButton5.setBackground(getResources().getDrawable(
						R.drawable.star));
			}
		});

		starButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				rating = 2;
				starButton1.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton2.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton3.setBackground(getResources().getDrawable(
						R.drawable.star));
				starButton4.setBackground(getResources().getDrawable(
						R.drawable.star));
				starButton5.setBackground(getResources().getDrawable(
						R.drawable.star));
			}
		});

		starButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				rating = 3;
				starButton1.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton2.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton3.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton4.setBackground(getResources().getDrawable(
						R.drawable.star));
				starButton5.setBackground(getResources().getDrawable(
						R.drawable.star));
			}
		});
		starButton4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				rating = 4;
				starButton1.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton2.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton3.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton4.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton5.setBackground(getResources().getDrawable(
						R.drawable.star));
			}
		});
		starButton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				rating = 5;
				starButton1.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton2.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton3.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton4.setBackground(getResources().getDrawable(
						R.drawable.full_star));
				starButton5.setBackground(getResources().getDrawable(
						R.drawable.full_star));
			}
		});

		// Each tap after a star was chosen starts a new request.
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (rating > 0)
					new RatingsAsynTask().execute();
			}
		});

	}

	/**
	 * Scales three layouts from fixed benchmark sizes to the real screen, so the screen keeps the
	 * same proportions on any display.
	 */
	void setScreenSize() {
		// A screenHeight of 0 means the static dimensions have not been measured yet; they are
		// measured once and then reused.
		if (Utility.screenHeight == 0) {
			Utility.GetScreenDimensions(ReceiptActivity.this);
		}

		// These casts require each view's parent to be a LinearLayout; any other parent type
		// throws ClassCastException here.
		LinearLayout.LayoutParams drivInfoLayoutParams = (LinearLayout.LayoutParams) driverInfo
				.getLayoutParams();
		LinearLayout.LayoutParams rdrivImgLayoutParams = (LinearLayout.LayoutParams) rDriverImage
				.getLayoutParams();
		LinearLayout.LayoutParams rateLayoutLayoutParams = (LinearLayout.LayoutParams) rateLayout
				.getLayoutParams();

		// Multiplying before dividing keeps integer precision. With a screenHeight of 1920 and a
		// benchmarkHeight of 1280, 1920*400/1280 gives 600 px, while 400/1280 done first would
		// give 0.
		drivInfoLayoutParams.height = Utility.screenHeight * 400
				/ Utility.benchmarkHeight;
		driverInfo.setLayoutParams(drivInfoLayoutParams);

		rdrivImgLayoutParams.height = Utility.screenHeight * 200
				/ Utility.benchmarkHeight;
		// The width uses the width ratio and the height uses the height ratio, so on a screen with
		// a different aspect ratio the image is not square.
		rdrivImgLayoutParams.width = Utility.screenWidth * 200
				/ Utility.benchmarkWidth;
		rDriverImage.setLayoutParams(rdrivImgLayoutParams);

		rateLayoutLayoutParams.height = Utility.screenHeight * 100
				/ Utility.benchmarkHeight;
		rateLayout.setLayoutParams(rateLayoutLayoutParams);
	}

	/**
	 * Posts the chosen rating to the rate_driver endpoint and, when the server accepts it, clears
	 * the current booking from preferences.
	 */
	class RatingsAsynTask extends AsyncTask<String, String, String> {
		String data;

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					10000);
			// Rereads preferences here so that phone, token and bid reflect the latest stored
			// session before they are sent.
			GetValuesFromPreferences();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Dashes are removed from the stored phone number, so "12-34" is sent as "1234".
			params.add(new BasicNameValuePair("ent_phone", phone
					.replace("-", "")));
			params.add(new BasicNameValuePair("ent_token", token));
			params.add(new BasicNameValuePair("ent_bid", bid + ""));
			params.add(new BasicNameValuePair("ent_did", 100 + ""));
			params.add(new BasicNameValuePair("ent_rating", rating + ""));
			try {
				HttpPost post = new HttpPost(CommonConstants.SERVER_URL
						+ "rate_driver");
				post.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(post);
				HttpEntity resEntityGet = response.getEntity();
				InputStream is = resEntityGet.getContent();

				// Lines are rejoined with "\n", so the body gains a trailing newline, which Gson
				// ignores as whitespace.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
				// Shuts the client down on success; the catch block shuts it down as well, so the
				// client is released on both paths.
				httpclient.getConnectionManager().shutdown();
				data = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
				httpclient.getConnectionManager().shutdown();
			}
			// data stays null if any step above throws, and onPostExecute treats that as a failed
			// request.
			return data;

		}

		@Override
		protected void onPostExecute(String result) {
			if (data != null) {
				try {

					Gson gson = new Gson();
					Toast tf = new Toast(getApplicationContext());
					LoginResponse getDriveDetailsResponse = gson.fromJson(data,
							LoginResponse.class);
					// Only error code 0 counts as success. Any other code, or a body Gson cannot
					// parse, leaves the screen open with a message.
					if (getDriveDetailsResponse.getErr().getCode() == 0) {
						Toast.makeText(ReceiptActivity.this,
								getDriveDetailsResponse.getErr().getMsg(),
								Toast.LENGTH_SHORT).show();
						SharedPreferences sharedPref = getApplicationContext()
								.getSharedPreferences(
										CommonConstants.USER_SETTINGS_PREFERENCE,
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						// Success resets the state and booking id to 0 and the cab type to 1.
						// commit writes synchronously, so the values are stored before finish
						// returns control to the previous screen.
						states = 0;
						editor.putInt(CommonConstants.USER_STATE, states);
						editor.putInt(CommonConstants.USER_BID, 0);
						editor.putInt(CommonConstants.USER_CABTYPE, 1);
						editor.commit();
						ReceiptActivity.this.finish();
					} else {
						Toast.makeText(ReceiptActivity.this,
								getDriveDetailsResponse.getErr().getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ReceiptActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ReceiptActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Refreshes distance, fare and cab type from the get_booking_details endpoint, using the
	 * booking id stored in preferences.
	 */
	class GetBookingDetailsAsyncTask extends AsyncTask<String, String, String> {
		String data;

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					10000);
			// Called for its side effect on bid, which is sent below. The phone and token are read
			// again into locals that shadow the activity fields.
			GetValuesFromPreferences();
			SharedPreferences user = getSharedPreferences(
					CommonConstants.USER_SETTINGS_PREFERENCE, 0);
			String phone = user.getString(CommonConstants.USER_PHONE, "");
			String token = user.getString(CommonConstants.USER_TOKEN, "");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ent_phone", phone
					.replace("-", "")));
			params.add(new BasicNameValuePair("ent_token", token));
			params.add(new BasicNameValuePair("ent_bid", bid + ""));
			try {
				HttpPost post = new HttpPost(CommonConstants.SERVER_URL
						+ "get_booking_details");
				post.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(post);
				HttpEntity resEntityGet = response.getEntity();
				InputStream is = resEntityGet.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
				httpclient.getConnectionManager().shutdown();
				data = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
				httpclient.getConnectionManager().shutdown();
			}
			return data;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// With no reply, the screen keeps the values it got from the intent in onCreate.
				if (data != null) {

					Gson gson = new Gson();
					getBookingDetailsResponse = gson.fromJson(data,
							GetBookingDetailsResponse.class);

					// If getDrivers returns null or a getter throws, the catch keeps whatever
					// fields were already updated. For example, the distance can change while the
					// fare keeps the intent value.
					try {

						distance = getBookingDetailsResponse.getDrivers()
								.getDistance();
						// The integer distance is shown with a "Mi" suffix, so 12 becomes "12 Mi".
						rDistanceKm.setText(distance + " " + "Mi");
						amountDollar = getBookingDetailsResponse.getDrivers()
								.getAmount()
								+ "";
						amount.setText(amountDollar);
						// The server's cab type replaces the intent value and is mapped to the
						// same two labels that onCreate uses.
						cabType = getBookingDetailsResponse.getDrivers()
								.getCab_type();

						if (cabType == 1) {
                            rMini.setText("CAB X" );
                        } else if (cabType ==2) {
                            rMini.setText("CAB Y");
                        }

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
