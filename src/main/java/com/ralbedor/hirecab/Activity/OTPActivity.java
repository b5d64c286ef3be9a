/*
 * Verifies a four-character one-time code for the phone number saved in shared preferences. Once
 * the server accepts it, the code stores the returned user profile and moves on. The shared otp
 * field is filled either from the text box, when Next runs from one of two buttons, or from an
 * "sms" broadcast whose "otp" extra is submitted at once. Both paths start OTPAsynTask, which
 * rereads phone, login and access token from preferences on a worker thread and posts them to
 * validate_otp. Its onPostExecute parses the reply with Gson and routes by login: 1 goes to
 * AddPaymentActivity, 2 to MapActivity.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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

public class OTPActivity extends Activity {
	/**
	 * Read from USER_LOGIN, defaulting to 0 when unset. Only the values 1 and 2 let Next submit
	 * and pick the screen shown after success.
	 */
	int login;
	SharedPreferences userSettings;
	String phone;
	View v;
	Button backButton, drawerButton, headerNext, resendOTPButton, nextText;
	TextView otpText, enterOtp, text1;
	EditText enterOtpText;
	/**
	 * Written on the UI thread just before each task starts and read by doInBackground, so every
	 * post sends the latest code.
	 */
	String otp;
	ImageView lakeImage;
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp);

		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Initializer must run first, because the font, listener and sizing steps all dereference
		// the view fields it fills and would throw NullPointerException otherwise.
		Initializer();
		setFontType();
		InitializeListener();
		setScreenSize();

		// v is never assigned, but INVISIBLE, VISIBLE and GONE are static constants, so these
		// calls never touch the null field.
		drawerButton.setVisibility(v.INVISIBLE);
		backButton.setVisibility(v.VISIBLE);
		headerNext.setVisibility(v.VISIBLE);
		otpText.setVisibility(v.VISIBLE);

		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
	}

	void Initializer() {
		backButton = (Button) findViewById(R.id.back);
		drawerButton = (Button) findViewById(R.id.drawer_layout1);
		headerNext = (Button) findViewById(R.id.hnext_button);
		otpText = (TextView) findViewById(R.id.verify_phone_header_text);
		enterOtp = (TextView) findViewById(R.id.enter_otp);
		enterOtpText = (EditText) findViewById(R.id.enter_otp_text);
		text1 = (TextView) findViewById(R.id.text1);
		resendOTPButton = (Button) findViewById(R.id.resend_OTP);
		nextText = (Button) findViewById(R.id.next_text);
	}

	void setFontType() {
		otpText.setTypeface(Utility.RobotoBold(OTPActivity.this));
		enterOtp.setTypeface(Utility.LotoRegular(OTPActivity.this));
		enterOtpText.setTypeface(Utility.LotoRegular(OTPActivity.this));
		headerNext.setTypeface(Utility.AllerFontRegular(OTPActivity.this));
		text1.setTypeface(Utility.LotoRegular(OTPActivity.this));
		resendOTPButton.setTypeface(Utility.LotoRegular(OTPActivity.this));
		nextText.setTypeface(Utility.LotoRegular(OTPActivity.this));
	}

	/**
	 * Does nothing when ShowNetworkDialog returns false. Any length under four, including empty,
	 * turns the hint red and shows the enter_otp message. Otherwise only login values 1 or 2 copy
	 * the text into otp and start the task.
	 */
	public void Next() {
		if (Utility.ShowNetworkDialog(OTPActivity.this)) {
			if (enterOtpText.getText().length() == 0
					|| enterOtpText.getText().length() < 4) {
				enterOtpText.setHintTextColor(getResources().getColor(
						R.color.red));

				enterOtp.setVisibility(v.VISIBLE);
			} else {
				userSettings = getSharedPreferences(
						CommonConstants.USER_SETTINGS_PREFERENCE, 0);

				login = userSettings.getInt(CommonConstants.USER_LOGIN, 0);

				if (login == 1) {
					otp = enterOtpText.getText().toString();
					new OTPAsynTask().execute();
				} else if (login == 2){
					otp = enterOtpText.getText().toString();
					new OTPAsynTask().execute();
				}
			}
		}
	}

	void InitializeListener() {
		nextText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Next();
			}
		});
		headerNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Next();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				OTPActivity.this.finish();
			}
		});
		// Each edit clears the error state that Next sets, and it switches font and size between
		// the empty hint look and the entered-digits look.
		enterOtpText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				enterOtpText.setHintTextColor(getResources().getColor(
						R.color.black));
				enterOtp.setVisibility(v.GONE);
				if (enterOtpText.getText().length() > 0) {
					enterOtpText.setTextSize(22);
					enterOtpText.setTypeface(Utility
							.CoolveticaRegular(OTPActivity.this));
				} else {
					enterOtpText.setTextSize(12);
					enterOtpText.setTypeface(Utility
							.ABeeZeeRegular(OTPActivity.this));
				}

				// Limit the OTP to four characters
				if (enterOtpText.getText().length() >= 5) {
					// setText re-enters onTextChanged, but on that pass the length is 4, so the
					// cut happens once. Typing a fifth digit into 1234 leaves 1234. setSelection
					// then moves the cursor back to the end, since setText resets it.
					enterOtpText.setText(enterOtpText.getText()
							.toString().substring(0, 4));
					enterOtpText.setSelection(enterOtpText.getText()
							.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Scales three views from benchmark pixel sizes to this screen, filling Utility's cached
	 * dimensions first if screenHeight is still 0. Integer division truncates: on a screen half
	 * the benchmark height, the next button gets 175 / 2 = 87 pixels.
	 */
	void setScreenSize() {
		if (Utility.screenHeight == 0)
			Utility.GetScreenDimensions(OTPActivity.this);
		RelativeLayout.LayoutParams nextParam = (LayoutParams) nextText
				.getLayoutParams();
		RelativeLayout.LayoutParams resendParam = (LayoutParams) resendOTPButton
				.getLayoutParams();
		RelativeLayout.LayoutParams backParam = (LayoutParams) backButton
				.getLayoutParams();

		nextParam.height = (Utility.screenHeight * 175)
				/ Utility.benchmarkHeight;
		nextParam.width = (Utility.screenWidth * 1080) / Utility.benchmarkWidth;
		nextText.setLayoutParams(nextParam);

		resendParam.height = (Utility.screenHeight * 91)
				/ Utility.benchmarkHeight;
		resendParam.width = (Utility.screenWidth * 322) / Utility.benchmarkWidth;
		resendOTPButton.setLayoutParams(resendParam);

		backParam.height = (Utility.screenHeight * 70) / Utility.benchmarkHeight;
		backParam.width = (Utility.screenWidth * 77) / Utility.benchmarkWidth;
		backButton.setLayoutParams(backParam);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the receiver paired with the
		// foreground period. Unregistering a receiver that was never registered throws
		// IllegalArgumentException, so the two calls must stay together.
		registerReceiver(mMessageReceiver, new IntentFilter("sms"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Runs only while the activity is resumed. It overwrites otp and submits straight away,
	 * skipping Next's length and network checks. If the intent has no "otp" extra, otp becomes
	 * null.
	 */
	public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			otp = intent.getStringExtra("otp");
			enterOtpText.setTextSize(22);
			enterOtpText.setText(otp);
			new OTPAsynTask().execute();
		}
	};

	// Fetch values from user preferences and store it into variables.
	void GetValuesFromPreferences() {
		// Called from doInBackground, so phone and login are refreshed on the worker thread before
		// the post. phone defaults to an empty string and login to 0.
		userSettings = getSharedPreferences(
				CommonConstants.USER_SETTINGS_PREFERENCE, 0);
		phone = userSettings.getString(CommonConstants.USER_PHONE, "");
		login = userSettings.getInt(CommonConstants.USER_LOGIN, 0);
	}

	/**
	 * Shows a spinner, posts the form on a background thread, then parses the reply on the UI
	 * thread. The String parameters passed to execute are never read.
	 */
	class OTPAsynTask extends AsyncTask<String, String, String> {
		ProgressDialog progress;
		String data;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(OTPActivity.this);
			progress.setMessage("Logging in :) ");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient client = new DefaultHttpClient();
			// Only the connection timeout of 10 000 ms is set here.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
																					// Limit
			String responseString = null;
			int device_type = 1;
			GetValuesFromPreferences();
			SharedPreferences userSettings = getSharedPreferences(
					CommonConstants.USER_SETTINGS_PREFERENCE, 0);
			String device_token = userSettings.getString(
					CommonConstants.USER_ACCESS_TOKEN, "");
			String android_id = Secure.getString(
					getApplicationContext().getContentResolver(),
					Secure.ANDROID_ID);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Dashes are stripped, so a stored 12-34 is sent as 1234. device_type is always sent
			// as 1.
			nameValuePairs.add(new BasicNameValuePair("ent_phone", phone
					.replace("-", "")));
			nameValuePairs.add(new BasicNameValuePair("ent_otp", otp));
			nameValuePairs
					.add(new BasicNameValuePair("ent_device_token", device_token));
			nameValuePairs.add(new BasicNameValuePair("ent_device_type",
					device_type + ""));
			nameValuePairs.add(new BasicNameValuePair("ent_device_id",
					android_id));
			try {
				HttpPost httpPost = new HttpPost(CommonConstants.SERVER_URL
						+ "validate_otp");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Any exception from here on lands in the catch before data is assigned, so data
				// stays null and onPostExecute shows "Data is null".
				HttpResponse response = client.execute(httpPost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line endings, so each line is rejoined with a newline, which
					// does not change the parsed JSON.
					sb.append(line + "\n");
				}
				reader.close();
				client.getConnectionManager().shutdown();
				data = sb.toString();
				responseString = data;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progress != null) {
				progress.dismiss();
			}

			// Tests the task's data field rather than result. Both hold the same text, and both
			// are null when the request threw.
			if (data != null) {
				try {
					Gson gson = new Gson();
					new Toast(getApplicationContext());
					LoginResponse fullJson = gson.fromJson(data,
							LoginResponse.class);
					// An error code of 0 means the code was accepted. The reply's user fields are
					// then written in one commit before navigating. A missing err or user object
					// throws NullPointerException, which is caught below and reported as "Data is
					// null".
					if (fullJson.getErr().getCode() == 0) {
						SharedPreferences sharedPref = getApplicationContext()
								.getSharedPreferences(
										CommonConstants.USER_SETTINGS_PREFERENCE,
										0);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(CommonConstants.USER_PHONE, fullJson
								.getUser().getPhone());
						editor.putString(CommonConstants.USER_FIRST_NAME,
								fullJson.getUser().getFname());
						editor.putString(CommonConstants.USER_LAST_NAME,
								fullJson.getUser().getLname());
						editor.putString(CommonConstants.USER_EMAIL_ID,
								fullJson.getUser().getEmail());
						editor.putString(CommonConstants.USER_PWD, "12345");
						editor.putString(CommonConstants.USER_TOKEN, fullJson
								.getUser().getToken());
						editor.putString(CommonConstants.USER_IMAGE, fullJson
								.getUser().getImage());
						editor.commit();

						Toast.makeText(OTPActivity.this,
								fullJson.getErr().getMsg(), Toast.LENGTH_SHORT)
								.show();
						// login was last refreshed in doInBackground. Values other than 1 or 2
						// show the success toast but leave the user on this screen.
						if (login == 1) {
							Intent i = new Intent(OTPActivity.this,
									AddPaymentActivity.class);
							startActivity(i);
							OTPActivity.this.finish();
						} else if (login == 2) {
							Intent i = new Intent(OTPActivity.this,
									MapActivity.class);
							startActivity(i);
							OTPActivity.this.finish();
						}
					} else {

						// A nonzero code shows the server's message and keeps the activity open,
						// so the code can be corrected and resubmitted.
						Toast.makeText(OTPActivity.this,
								fullJson.getErr().getMsg(), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OTPActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OTPActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
