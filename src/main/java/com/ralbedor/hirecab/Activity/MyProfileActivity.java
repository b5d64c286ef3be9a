/*
 * Shows the signed-in rider's stored profile, read-only. onCreate finds the views, sets their
 * fonts and the back listener, and swaps the action bar's drawer button for a back button. It then
 * fills the fields from the user settings preferences. Nothing is loaded from the server here; the
 * screen shows whatever the preferences last held.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;
import com.squareup.picasso.Picasso;

/** Shows the rider's stored profile; the drawer's profile item opens it. */
public class MyProfileActivity extends Activity {

	Button backButton, drawerButton;
	TextView profileHeader, firstName, lastName, email, phone;
	ImageView profileImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Initializer must run first, since the font, listener and visibility steps all use the
		// views it finds.
		Initializer();
		setFontType();
		InitializeListener();
		drawerButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		profileHeader.setVisibility(View.VISIBLE);
		GetValuesFromPreferences();
	}

	/** Fills the views from the stored profile; the image keeps the placeholder when none is stored. */
	void GetValuesFromPreferences() {
		// Each missing key reads as "", so a rider with no stored profile sees empty fields rather
		// than an error.
		SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		firstName.setText(userSettings.getString(CommonConstants.USER_FIRST_NAME, ""));
		lastName.setText(userSettings.getString(CommonConstants.USER_LAST_NAME, ""));
		email.setText(userSettings.getString(CommonConstants.USER_EMAIL_ID, ""));
		phone.setText(userSettings.getString(CommonConstants.USER_PHONE, ""));
		String image = userSettings.getString(CommonConstants.USER_IMAGE, "");
		// With no stored image address, Picasso is skipped and the layout's own picture stays.
		// Otherwise the placeholder shows while the image loads into profileImage.
		if (!image.equals("")) {
			Picasso.with(this).load(image).placeholder(R.drawable.profil_pic).into(profileImage);
		}
	}

	void Initializer() {
		backButton = (Button) findViewById(R.id.back);
		drawerButton = (Button) findViewById(R.id.drawer_layout1);
		profileHeader = (TextView) findViewById(R.id.profile_header_text);
		firstName = (TextView) findViewById(R.id.profile_fname);
		lastName = (TextView) findViewById(R.id.profile_lname);
		email = (TextView) findViewById(R.id.profile_email);
		phone = (TextView) findViewById(R.id.profile_phone);
		profileImage = (ImageView) findViewById(R.id.profile_image);
	}

	void setFontType() {
		// The Utility font helpers cache each typeface, so calling them for every field doesn't
		// reload the font file.
		profileHeader.setTypeface(Utility.RobotoBold(this));
		firstName.setTypeface(Utility.LotoRegular(this));
		lastName.setTypeface(Utility.LotoRegular(this));
		email.setTypeface(Utility.LotoRegular(this));
		phone.setTypeface(Utility.LotoRegular(this));
	}

	void InitializeListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
