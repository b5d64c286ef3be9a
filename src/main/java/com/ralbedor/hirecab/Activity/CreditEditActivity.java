/*
 * Shows the stored credit card masked to its last four digits and offers to edit it. onCreate
 * binds the views and sets their fonts, listeners and scaled sizes. It then reads the card number,
 * month and year from the user settings preferences and fills the number text. The edit button
 * opens EditCreditActivity and finishes this screen; back only finishes.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;

public class CreditEditActivity extends Activity {

	Button 		backButton,creditEditButton,drawerButton;
	View		v;
	ImageView 	creditImage,lakeImage;
	TextView 	creditNumberText,creditText;
	String		creditCardNumber,month,year;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_edit);
		getActionBar().setCustomView(R.layout.action_bar1);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    Initializer();
        SetFontType();
        InitializeListener();
        SetScreenSize();
        // This must run before the masking below, which reads creditCardNumber.
        GetValuesFromPreferences();
        // v is never assigned, but v.GONE reads the static View constant, so no instance is
        // needed.
        drawerButton.setVisibility(v.GONE);
        backButton.setVisibility(v.VISIBLE);
        creditText.setVisibility(v.VISIBLE);
        creditCardNumber.split(" ");
        try
        {
            // When no card is stored, the text is emptied and shows a placeholder hint instead.
            if(creditCardNumber.equals(""))
            {
                creditNumberText.setText("");
                creditNumberText.setHint("xxxx xxxx xxxx xxxx");
            }
            else
            {
                // This expects the stored form "dddd dddd dddd dddd" of 19 characters, so indices
                // 15 to 18 are the last four digits: "1234 5678 9012 3456" shows "**** **** ****
                // 3456". A shorter string makes substring throw, the trace is printed, and the
                // text is left unchanged.
                creditNumberText.setText("**** **** **** "+creditCardNumber.substring(15,19));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

	}
	
	void GetValuesFromPreferences()
	{
		SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		creditCardNumber = userSettings.getString(CommonConstants.SCAN_CARD_NUMBER_SERVER, "");
		month=userSettings.getString(CommonConstants.SCAN_CARD_MONTH, "");
		year=userSettings.getString(CommonConstants.SCAN_CARD_YEAR, "");
		
	}
	void Initializer()
	{
		backButton = (Button) findViewById(R.id.back);
		drawerButton = (Button) findViewById(R.id.drawer_layout1);
		creditEditButton = (Button) findViewById(R.id.credit_edit_button);
		creditImage =(ImageView)findViewById(R.id.credit_change_visa_image);
		creditText=(TextView)findViewById(R.id.credit_header_text);
		creditNumberText=(TextView)findViewById(R.id.credit_number_text);	
	}
	
	void SetFontType()
	{
		creditEditButton.setTypeface(Utility.LotoRegular(this));
		creditText.setTypeface(Utility.RobotoBold(this));
		creditNumberText.setTypeface(Utility.LotoRegular(this));
	}
	
	void InitializeListener()
	{
		creditEditButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(CreditEditActivity.this,EditCreditActivity.class);
				startActivity(i);
				// finish() removes this screen, so leaving the editor does not return to it.
				finish();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	void SetScreenSize()
	{
		if(Utility.screenHeight ==0)
	        Utility.GetScreenDimensions(this);
		RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		// The card image's parent must be a LinearLayout, unlike the back button's RelativeLayout;
		// a mismatch throws ClassCastException.
		LinearLayout.LayoutParams creditCardParam = (LinearLayout.LayoutParams) creditImage.getLayoutParams();
		
		
		// Sizes use the same integer scaling as the payment screen: design size times screen size,
		// divided by benchmark size.
		backParam.height = Utility.screenHeight * 70/Utility.benchmarkHeight;
		backParam.width = Utility.screenWidth * 77/Utility.benchmarkWidth;
		backButton.setLayoutParams(backParam);
		
		creditCardParam.height = Utility.screenHeight * 82/Utility.benchmarkHeight;
		creditCardParam.width = Utility.screenWidth * 126/Utility.benchmarkWidth;
		creditImage.setLayoutParams(creditCardParam);
	}
}
