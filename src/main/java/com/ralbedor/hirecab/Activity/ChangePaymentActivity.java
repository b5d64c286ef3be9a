/*
 * Shows three payment choices and stores the chosen one in the user settings preferences as a
 * code: 0 for cash, 1 for PayPal, 2 for credit card. onCreate binds the views and sets their
 * fonts, listeners and scaled sizes. It then reads the stored values and checks the matching
 * button. Each radio click writes its code at once. Card and PayPal clicks first need a stored
 * card number or PayPal string; without one, a popup offers to leave for AddPaymentActivity. Done,
 * reached from submit or back, rereads preferences, may update USER_STATE from the change-payment
 * flag, and finishes; it returns the code only after submit.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;

public class ChangePaymentActivity extends Activity {

	Button		submitButton,backButton,drawerButton;
	View		v;
	TextView	selectText,creditCardText,paypalText,cashText;
	ImageView   visaImage,paypalImage,cashImage,lakeImage;
	/**
	 * These three are static, so every instance shares them, and Intializer reassigns them on each
	 * onCreate.
	 */
	public static RadioButton	creditCardRadio;
	public static RadioButton	paypalRadio;
	public static RadioButton	cashRadio;
	/**
	 * Submit sets this to 1 and back sets it to 0 just before calling Done; only 1 makes Done
	 * return a result.
	 */
	int			done=0;
	/**
	 * Both are loaded from preferences, and the radio listeners also overwrite rValue when they
	 * commit a new code.
	 */
	int			changePayment,rValue;
	/**
	 * An empty string here means no card or PayPal data is stored, which makes the matching radio
	 * click show a popup instead of committing a code.
	 */
	String		userCredit,userPaypal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_payment);
		getActionBar().setCustomView(R.layout.action_bar1);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The views must be bound first, because the font, listener and size steps all use the
        // fields this fills.
        Intializer();
        SetFontType();
        InitializeListener();
        SetScreenSize();
        // This runs before the restore below, which depends on the rValue it loads.
        GetValuesFromPreferences();
        // v is never assigned, but v.GONE reads the static View constant, so no instance is
        // needed.
        drawerButton.setVisibility(v.GONE);
        backButton.setVisibility(v.VISIBLE);
        selectText.setVisibility(v.VISIBLE);
        // Restores the saved choice: 0 checks cashRadio, 1 checks paypalRadio, 2 checks
        // creditCardRadio, and any other value leaves all three unchecked. setChecked does not fire
        // the click listeners, so restoring never rewrites preferences or opens a popup.
        if(rValue==0)
		{
			cashRadio.setChecked(true);
		}
		else if(rValue==1)
		{
			paypalRadio.setChecked(true);
		}
		else if(rValue==2)
		{
			creditCardRadio.setChecked(true);
		}
	}
	
	void SetFontType()
	{
		selectText.setTypeface(Utility.RobotoBold(this));
		submitButton.setTypeface(Utility.LotoRegular(this));
		creditCardText.setTypeface(Utility.LotoRegular(this));
		paypalText.setTypeface(Utility.LotoRegular(this));
		cashText.setTypeface(Utility.LotoRegular(this));
	}
	void GetValuesFromPreferences()
	{
		SharedPreferences userSettings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
		// Missing keys fall back to 0 and "". If a stored value has another type, the getter
		// throws, the trace is printed, and the fields after it keep their earlier values.
		try {

			changePayment = userSettings.getInt(CommonConstants.USER_CHANGE_PAYMENT, 0);
			rValue = userSettings.getInt(CommonConstants.USER_RVALUE, 0);
			userCredit = userSettings.getString(CommonConstants.SCAN_CARD_NUMBER_SERVER, "");
			userPaypal = userSettings.getString(CommonConstants.USER_PAYPAL_DATA, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void Intializer()
    {
   	 backButton = (Button) findViewById(R.id.back);
   	 drawerButton = (Button) findViewById(R.id.drawer_layout1);
   	 selectText = (TextView)findViewById(R.id.select_payment_header_text);
   	 creditCardText = (TextView)findViewById(R.id.credit_card_text);
   	 paypalText = (TextView)findViewById(R.id.paypal_text);
   	 cashText = (TextView)findViewById(R.id.cash_text);
   	 submitButton =(Button)findViewById(R.id.submit_text);
   	 visaImage =(ImageView)findViewById(R.id.visa_image);
   	 paypalImage =(ImageView)findViewById(R.id.paypal_image);
   	 cashImage =(ImageView)findViewById(R.id.cash_image);
   	 creditCardRadio = (RadioButton) findViewById(R.id.radioButton1);
	 paypalRadio = (RadioButton) findViewById(R.id.radioButton2);
	 cashRadio = (RadioButton) findViewById(R.id.radioButton3);
    }
	
	public void Done()
	{
		// Preferences are reread so rValue is the last code a radio click committed, not only the
		// one loaded in onCreate.
		GetValuesFromPreferences();
		// A flag of 1 sets USER_STATE to 6 and a flag of 2 sets it to 7; any other flag leaves
		// USER_STATE untouched.
		if(changePayment==1)
		{
			SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(CommonConstants.USER_STATE, 6);
			editor.commit();
		}
		else if(changePayment==2)
		{
			SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(CommonConstants.USER_STATE, 7);
			editor.commit();
		}
		
		// Only submit sets RESULT_OK with rValue under the "rValue" extra. After back no result is
		// set, so the caller gets the default RESULT_CANCELED. Either way, the radio clicks have
		// already committed the choice to preferences.
		if(done==1)
		{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("rValue", rValue);
			setResult(RESULT_OK,returnIntent);   
		}
		finish();
	}
	
	void InitializeListener()
	{
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				done=1;
				Done();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				done=0;
				Done();
			}
		});
		
		creditCardRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The click has already checked creditCardRadio, so the close button below unchecks it
				// again.
				// setCancelable(false) leaves close and continue as the only ways out of the
				// popup.
				if (userCredit.equals("")) {
					final Dialog dialog = new Dialog(ChangePaymentActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.no_credit_card_popup);
					dialog.setCancelable(false);
					Button creditClose = (Button) dialog
							.findViewById(R.id.no_credit_popup_close);
					Button creditButton = (Button) dialog
							.findViewById(R.id.credit_continue_button);
					TextView creditText = (TextView) dialog
							.findViewById(R.id.no_credit_popup_text);
					TextView creditHeader = (TextView) dialog
							.findViewById(R.id.no_credit_popup_header);
					creditHeader.setTypeface(Utility.AllerFont(ChangePaymentActivity.this));
					creditText.setTypeface(Utility.ABeeZeeRegular(ChangePaymentActivity.this));
					creditButton.setTypeface(Utility.AllerFont(ChangePaymentActivity.this));
					creditClose.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							creditCardRadio.setChecked(false);
							dialog.dismiss();
						}
					});

					creditButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Continue opens AddPaymentActivity and finishes this screen without
							// going through Done, so no result is set and USER_STATE is not
							// updated.
							Intent i = new Intent(ChangePaymentActivity.this,
									AddPaymentActivity.class);
							startActivity(i);
							dialog.dismiss();
							finish();
						}
					});

					dialog.show();
				} else {
					// With a card on file, this unchecks the other two buttons by hand, so only
					// one choice stays checked, and then commits code 2 at once.
					paypalRadio.setChecked(false);
					cashRadio.setChecked(false);
					SharedPreferences sharedPref = getApplicationContext()
							.getSharedPreferences(
									CommonConstants.USER_SETTINGS_PREFERENCE,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					rValue = 2;
					editor.putInt(CommonConstants.USER_RVALUE, rValue);
					editor.commit();
				}
				
			}
		});
		
		paypalRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This mirrors the card listener. With no PayPal data, a non-cancelable popup lets
				// the user either close it, which unchecks paypalRadio, or continue to
				// AddPaymentActivity.
				if (userPaypal.equals("")) {
					final Dialog dialog = new Dialog(ChangePaymentActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.no_paypal_popup);
					dialog.setCancelable(false);
					Button paypalClose = (Button) dialog
							.findViewById(R.id.no_paypal_popup_close);
					Button paypalButton = (Button) dialog
							.findViewById(R.id.paypal_continue_button);
					TextView paypalText = (TextView) dialog
							.findViewById(R.id.no_paypal_popup_text);
					TextView paypalHeader = (TextView) dialog
							.findViewById(R.id.no_paypal_popup_header);
					paypalHeader.setTypeface(Utility.AllerFont(ChangePaymentActivity.this));
					paypalText.setTypeface(Utility.ABeeZeeRegular(ChangePaymentActivity.this));
					paypalButton.setTypeface(Utility.AllerFont(ChangePaymentActivity.this));
					paypalClose.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							paypalRadio.setChecked(false);
							dialog.dismiss();
						}
					});

					paypalButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(ChangePaymentActivity.this,
									AddPaymentActivity.class);
							startActivity(i);
							dialog.dismiss();
							finish();
						}
					});

					dialog.show();
				} else 
				{
					creditCardRadio.setChecked(false);
					cashRadio.setChecked(false);
					SharedPreferences sharedPref = getApplicationContext()
							.getSharedPreferences(
									CommonConstants.USER_SETTINGS_PREFERENCE,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					// Code 1 is committed immediately, before submit or back is pressed.
					rValue = 1;
					editor.putInt(CommonConstants.USER_RVALUE, rValue);
					editor.commit();
				}
			}
		
		});
		
		cashRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cash needs no stored data, so this click always unchecks the other two buttons
				// and commits code 0.
				creditCardRadio.setChecked(false);
				paypalRadio.setChecked(false);
				SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				rValue=0;
				editor.putInt(CommonConstants.USER_RVALUE, rValue);
				editor.commit();
				
			}
		});
	}
	
	void SetScreenSize()
	{
		// Screen dimensions are fetched once and cached in Utility; a height of 0 means they have
		// not been measured yet.
		if(Utility.screenHeight ==0)
	        Utility.GetScreenDimensions(this);
		
		// These casts require each view's parent to be a RelativeLayout; any other layout params
		// type throws ClassCastException.
		RelativeLayout.LayoutParams submitParam = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
		RelativeLayout.LayoutParams visaImageParam = (RelativeLayout.LayoutParams) visaImage.getLayoutParams();
		RelativeLayout.LayoutParams paypalImageParam = (RelativeLayout.LayoutParams) paypalImage.getLayoutParams();
		RelativeLayout.LayoutParams cashImageParam = (RelativeLayout.LayoutParams) cashImage.getLayoutParams();
		RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		
		
		// Each size scales a design value by the ratio of screen size to benchmark size.
		// Multiplying before dividing keeps integer division from truncating the ratio to zero.
		// With screenHeight 960 and benchmarkHeight 1920, the height is 960*175/1920 = 87, with
		// the fraction dropped.
		submitParam.height = Utility.screenHeight * 175/Utility.benchmarkHeight;
		submitParam.width = Utility.screenWidth * 1080/Utility.benchmarkWidth;
		submitButton.setLayoutParams(submitParam);
		
		backParam.height = Utility.screenHeight * 70/Utility.benchmarkHeight;
		backParam.width = Utility.screenWidth * 77/Utility.benchmarkWidth;
		backButton.setLayoutParams(backParam);
		
		visaImageParam.height = Utility.screenHeight * 82/Utility.benchmarkHeight;
		visaImageParam.width = Utility.screenWidth * 126/Utility.benchmarkWidth;
		visaImage.setLayoutParams(visaImageParam);
		
		paypalImageParam.height = Utility.screenHeight * 80/Utility.benchmarkHeight;
		paypalImageParam.width = Utility.screenWidth * 127/Utility.benchmarkWidth;
		paypalImage.setLayoutParams(paypalImageParam);
		
		cashImageParam.height = Utility.screenHeight * 72/Utility.benchmarkHeight;
		cashImageParam.width = Utility.screenWidth * 133/Utility.benchmarkWidth;
		cashImage.setLayoutParams(cashImageParam);
		
	}
}
