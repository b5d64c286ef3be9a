/*
 * Decides on launch whether the rider is already signed in. A non-empty stored token sends them to
 * MapActivity; otherwise the LOG IN and SIGN UP page is built. Separately, if no GCM registration
 * id is stored yet, a background task fetches one and saves it under USER_ACCESS_TOKEN, where the
 * sign-in requests later read it.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;

import java.io.IOException;

/**
 * The launcher, and the page logout returns to. A rider whose token is stored goes straight on to
 * the map; anyone else chooses LOG IN or SIGN UP.
 */
public class OpenPageActivity extends Activity {
	Button drawerButton, loginButton, signupButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		// Login, sign-up and validate_otp send the GCM registration id as ent_device_token.
		if (userSettings.getString(CommonConstants.USER_ACCESS_TOKEN, "").equals(""))
			new RegisterGcmAsynTask().execute();
		// OTPActivity stores the token once a phone is verified, and logout sets it to "".
		if (!userSettings.getString(CommonConstants.USER_TOKEN, "").equals("")) {
			// The redirect comes before setContentView, so a signed-in rider never has the page's
			// layout built, and finish takes the launcher off the back stack. The registration
			// task started above still runs.
			startActivity(new Intent(OpenPageActivity.this, MapActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.open_page);
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Initializer();
		setFontType();
		InitializeListener();
		// INVISIBLE rather than GONE keeps the button's space in the bar.
		drawerButton.setVisibility(View.INVISIBLE);
	}

	void Initializer() {
		drawerButton = (Button) findViewById(R.id.drawer_layout1);
		loginButton = (Button) findViewById(R.id.login_button);
		signupButton = (Button) findViewById(R.id.signup_button);
	}

	void setFontType() {
		loginButton.setTypeface(Utility.LotoRegular(this));
		signupButton.setTypeface(Utility.LotoRegular(this));
	}

	void InitializeListener() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OpenPageActivity.this, LoginActivity.class));
			}
		});
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OpenPageActivity.this, SignupActivity.class));
			}
		});
	}

	class RegisterGcmAsynTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// register blocks on the network, which is why it runs in doInBackground.
				String registrationId = GoogleCloudMessaging.getInstance(getApplicationContext())
						.register(CommonConstants.GCM_SENDER_ID);
				getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE).edit()
						.putString(CommonConstants.USER_ACCESS_TOKEN, registrationId).commit();
				return registrationId;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
