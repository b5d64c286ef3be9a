/*
 * Collects a card number, expiry month and year and a CVV, checks their lengths, saves the expiry
 * and a masked card number to shared preferences, then posts the card to the server on a
 * background task. onCreate must call Initializer first, because setFontType, InitializeListener
 * and setScreenSize all use the view fields it fills. The scan icon opens MyScanActivity with
 * request code 1, and onActivityResult fills the fields from the returned extra and from
 * preferences. The text watchers on month, year and CVV cap each field's length and move focus
 * forward when a field is full and back when it is cleared. The task rereads month, year and phone
 * from preferences, so SaveChanges must commit them before it starts the task.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbedor.hirecab.Module.LoginResponse;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.NumberTextWatcherForThousand;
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

/**
 * Screen for adding a card; the String fields are shared between the UI thread and
 * InsertcardDetailsAsynTask, which reads and writes them from doInBackground.
 */
public class AddCreditCardActivity extends Activity{
	Button drawerButton,  backButton,headerSave;
	TextView addCreditText ;
	EditText creditCard,cvvText,yearText;
	public EditText monthText;
	public TextView enterCredit;
	TextView enterMonth,enterYear,enterCvv;
	TextView  scanText;
	ImageView scanImage,lakeImage;
	View v;
	ImageView blackLine1,blackLine2,blackLine3;
	Button saveButton;
	/**
	 * All but token are filled by GetValuesFromPreferences; token is read inside doInBackground
	 * just before the request.
	 */
	String scanCardNumber,token,scanNumberServer,cvv,year,month,phone;
	/**
	 * Sent as ent_payment_type; nothing in this class changes it from 2.
	 */
	int type=2;
	Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_credit_card);
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Initializer();
		setFontType();
		InitializeListener();
		setScreenSize();
	toast = new Toast(getApplicationContext());
	toast.setGravity(Gravity.TOP| Gravity.LEFT, 0, 0);
	// GONE, VISIBLE and the other flags are static constants, so reading them through the
	// unassigned field v never dereferences it.
	drawerButton.setVisibility(v.GONE);
	backButton.setVisibility(v.VISIBLE);
	headerSave.setVisibility(v.VISIBLE);
	addCreditText.setVisibility(v.VISIBLE );
	
	}

	/**
	 * Each value defaults to an empty string when its key is absent; both onActivityResult and
	 * doInBackground call this before using the fields.
	 */
	void GetValuesFromPreferences() {
		SharedPreferences sharedPref = getSharedPreferences(
				CommonConstants.USER_SETTINGS_PREFERENCE,
				Context.MODE_PRIVATE);
		try {
			phone = sharedPref.getString(
					CommonConstants.USER_PHONE, "");
			scanCardNumber = sharedPref.getString(
					CommonConstants.USER_SCAN_CARD_NUMBER, "");
			scanNumberServer = sharedPref.getString(
					CommonConstants.SCAN_CARD_NUMBER_SERVER, "");
			month = sharedPref.getString(CommonConstants.SCAN_CARD_MONTH,
					"");
			year = sharedPref.getString(CommonConstants.SCAN_CARD_YEAR, "");
			cvv = sharedPref.getString(CommonConstants.USER_CREDIT_CVV, "");

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before any other setup method, since they all dereference these fields.
	 */
	void Initializer() {
		backButton = (Button) findViewById(R.id.back);
		drawerButton = (Button) findViewById(R.id.drawer_layout1);
		headerSave = (Button) findViewById(R.id.hsave_button);
		addCreditText = (TextView) findViewById(R.id.add_credit_header_text);
		creditCard = (EditText) findViewById(R.id.credit_card);
		monthText=(EditText)findViewById(R.id.month_text);
		yearText=(EditText)findViewById(R.id.year_text);
		cvvText=(EditText)findViewById(R.id.cvv_text);
		scanText = (TextView) findViewById(R.id.scan_text);
		enterCredit=(TextView)findViewById(R.id.enter_credit);
		enterMonth=(TextView)findViewById(R.id.enter_month);
		enterYear=(TextView)findViewById(R.id.enter_year);
		enterCvv=(TextView)findViewById(R.id.enter_cvv);
	
		saveButton=(Button)findViewById(R.id.save_text);
		scanImage=(ImageView)findViewById(R.id.scan_image);
		blackLine1=(ImageView)findViewById(R.id.black_line1);
		blackLine2=(ImageView)findViewById(R.id.black_line2);
		blackLine3=(ImageView)findViewById(R.id.black_line3);

	}

	void setFontType() {
		addCreditText.setTypeface(Utility.RobotoBold(this));
		creditCard.setTypeface(Utility.LotoRegular(this));
		monthText.setTypeface(Utility.LotoRegular(this));
		yearText.setTypeface(Utility.LotoRegular(this));
		cvvText.setTypeface(Utility.LotoRegular(this));
		headerSave.setTypeface(Utility.LotoRegular(this));
		enterCredit.setTypeface(Utility.LotoRegular(this));
		enterMonth.setTypeface(Utility.LotoRegular(this));
		enterYear.setTypeface(Utility.LotoRegular(this));
		enterCvv.setTypeface(Utility.LotoRegular(this));
		scanText.setTypeface(Utility.LotoSemiBold(this));
		saveButton.setTypeface(Utility.LotoRegular(this));
	}

	/**
	 * Does nothing unless Utility.ShowNetworkDialog returns true; validation then stops at the
	 * first failing field, which gets a red hint and its message, and later fields are not
	 * checked.
	 */
	public void SaveChanges() {
		boolean res = Utility.ShowNetworkDialog(AddCreditCardActivity.this);
		if (res){
			// Separators are stripped before counting, so "4111 1111 1111 1111" counts as 16
			// digits and passes.
			if (creditCard.getText().toString().replaceAll("[^0-9]", "").length()>=16) {  			
				
				if (monthText.getText().length()!=0&&monthText.getText().length()>=2) {
					
					if (yearText.getText().length()!=0&&yearText.getText().length()>=2) {
						
						if (cvvText.getText().length()!=0&&cvvText.getText().length()>=3) {


							SharedPreferences sharedPref = getApplicationContext()
									.getSharedPreferences(
											CommonConstants.USER_SETTINGS_PREFERENCE,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString(CommonConstants.SCAN_CARD_MONTH,
									monthText.getText().toString());
							editor.putString(CommonConstants.SCAN_CARD_YEAR,
									yearText.getText().toString());
							// The CVV is not kept in preferences; it goes to the task only as a
							// parameter.
							editor.remove(CommonConstants.USER_CREDIT_CVV);
							// The mask takes the text from index 15 on; with "4111 1111 1111 1234"
							// that yields "1234", which gives "**** **** **** 1234".
							editor.putString(CommonConstants.SCAN_CARD_NUMBER_SERVER,
									"**** **** **** " + creditCard.getText().toString().substring(15));

							// commit writes synchronously, so doInBackground sees this month and
							// year when it rereads preferences.
							editor.commit();
							// The card text is sent as typed, separators included, as uri[0], and
							// the CVV as uri[1].
							new InsertcardDetailsAsynTask().execute(creditCard.getText().toString(),
									cvvText.getText().toString());
						
						} else {

							cvvText.setHintTextColor(getResources().getColor(
									R.color.red));
							enterCvv.setVisibility(v.VISIBLE);
						}
					} else {

						yearText.setHintTextColor(getResources().getColor(
								R.color.red));
						enterYear.setVisibility(v.VISIBLE);
					}
					
				} else {

					monthText.setHintTextColor(getResources().getColor(
							R.color.red));
					enterMonth.setVisibility(v.VISIBLE);
				}
				
				
			}else {

				creditCard.setHintTextColor(getResources().getColor(R.color.red));
				enterCredit.setVisibility(v.VISIBLE);
			}
		}
	}

	void InitializeListener() {
		// Both the bottom save button and the header save button run the same SaveChanges path.
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SaveChanges();
			}
		});
		
		
		headerSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SaveChanges();
				
			}
		});
		
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();

				
				// Returns RESULT_CANCELED with an empty intent, so the caller can tell this apart
				// from a successful save.
				setResult(RESULT_CANCELED, returnIntent);

				finish();
			}

		});
		
		scanImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent scan=new Intent(AddCreditCardActivity.this,MyScanActivity.class);
	            // Request code 1 is the only code onActivityResult handles.
	            startActivityForResult(scan, 1);
				
			}
		});
		creditCard.addTextChangedListener(new NumberTextWatcherForThousand(
				AddCreditCardActivity.this, creditCard, 1));
		
		creditCard.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Runs on both focus gain and loss and always puts the cursor after the last
				// character.
				creditCard.setSelection(creditCard.getText().length());
				
			}
		});
		
		// Every change resets the text colour, restores size 19 and hides the month error before
		// the length checks run.
		monthText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
				monthText.setTextColor(getResources().getColor(R.color.white));
				monthText.setTextSize(19);
				 enterMonth.setVisibility(v.INVISIBLE);
				
				try {
					
					// Typing a third character, e.g. "123", trims the field to "12" and moves
					// focus to the year; the setText call fires this watcher again, and the second
					// pass sees length 2 and only sets the size.
					if (monthText.getText().length() >= 3) {
						monthText.setText(monthText.getText().toString()
								.substring(0, 2));
						Selection.setSelection(monthText.getText(),
								yearText.getSelectionStart());
						yearText.requestFocus();
					}else if (monthText.getText().length() >0) {
						monthText.setTextSize(19);
						}else{
							monthText.setTextSize(15);
						Selection.setSelection(creditCard.getText(),
								creditCard.getSelectionStart());
						creditCard.requestFocus();
				}
					
					
		} catch (Exception e) {

			e.printStackTrace();
		}
				
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		monthText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				monthText.setSelection(monthText.getText().length());
				
			}
		});
		
		yearText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				enterYear.setVisibility(v.GONE);
				yearText.setTextColor(getResources().getColor(R.color.white));
				yearText.setTextSize(19);
				
				try {
					
					
					// Same pattern as the month: a third digit is trimmed to two and focus moves
					// to the CVV, while clearing the field sends focus back to the month.
					if (yearText.getText().length() >= 3) {
						yearText.setText(yearText.getText().toString()
								.substring(0, 2));
						Selection.setSelection(yearText.getText(),
								cvvText.getSelectionStart());
						cvvText.requestFocus();
					} else if (yearText.getText().length() > 0) {
						yearText.setTextSize(19);
					}
					else {

						yearText.setTextSize(15);
		Selection.setSelection(monthText.getText(),
								monthText.getSelectionStart());
						monthText.requestFocus();
					}
					
				} catch (Exception e) {

					e.printStackTrace();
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
		yearText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				yearText.setSelection(yearText.getText().length());
				
				
			}
		});
		cvvText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cvvText.setTextColor(getResources().getColor(R.color.white));
				cvvText.setTextSize(19);
				enterCvv.setVisibility(v.GONE);
				try {
					// The CVV is capped at four characters, e.g. "12345" becomes "1234", and the
					// cursor is put at the end; unlike the other fields, focus does not move on.
					if (cvvText.getText().length() >= 5) {
						cvvText.setText(cvvText.getText().toString()
								.substring(0, 4));
						Selection.setSelection(cvvText.getText(), cvvText
								.getText().length());
					}else if (cvvText.getText().length() > 0) {
						cvvText.setTextSize(19);
						

					} else {

						cvvText.setTextSize(15);
						Selection.setSelection(yearText.getText(),
								yearText.getSelectionStart());
						yearText.requestFocus();
					}
				} catch (Exception e) {

					e.printStackTrace();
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

	void setScreenSize() {
		// Screen dimensions are measured once and then reused, until Utility.screenHeight is no
		// longer zero.
		if (Utility.screenHeight == 0) {
			Utility.GetScreenDimensions(AddCreditCardActivity.this);
		}
		RelativeLayout.LayoutParams saveParam = (RelativeLayout.LayoutParams) saveButton
				.getLayoutParams();
		RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton
				.getLayoutParams();
		// Sizes scale against the benchmark, multiplying before dividing so integer division loses
		// less; with a benchmark height of 1920 and a 1280-pixel screen the height is
		// 1280*175/1920 = 116.
		saveParam.height = Utility.screenHeight * 175
				/ Utility.benchmarkHeight;
		saveParam.width = Utility.screenWidth * 1080 / Utility.benchmarkWidth;
		saveButton.setLayoutParams(saveParam);
		backParam.height = Utility.screenHeight * 70 / Utility.benchmarkHeight;
		backParam.width = Utility.screenWidth * 77 / Utility.benchmarkWidth;
		backButton.setLayoutParams(backParam);
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	        // Only a successful result for request code 1, the scan request, is handled; other
	        // results leave the fields unchanged.
	        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
	        	GetValuesFromPreferences();
        	try {
        		// The card number comes from the intent extra, while the month and year come from
        		// the preferences just read.
        		creditCard.setText(data.getStringExtra(CommonConstants.SCAN_CARD_NUMBER_SERVER));
        		// A one-digit month such as "3" is shown as "03"; if month is empty or not
        		// numeric, valueOf throws and the catch skips setting both month and year.
        		if (Integer.valueOf(month) < 10) {
        			monthText.setText("0"+month);
    			}else{
        			monthText.setText(""+month);
    			}
        		yearText.setText(""+year);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	        	
				
	        }
	    }

	/**
	 * Takes the card text and the CVV as parameters; the response body is kept in data, which
	 * onPostExecute reads.
	 */
	class InsertcardDetailsAsynTask extends AsyncTask<String, String, String> {

		ProgressDialog progress;
		String data;
		String url = "initial";
		int statusCode = 0;

		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;

			// Only the connection step is bounded, at 10000 ms; reading the response has no
			// timeout set here.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					10000);

			SharedPreferences sharedPref = getSharedPreferences(
					CommonConstants.USER_SETTINGS_PREFERENCE,
					Context.MODE_PRIVATE);
			 token = sharedPref.getString(
					CommonConstants.USER_TOKEN, "");
			// Fills phone, month and year from preferences on this background thread; SaveChanges
			// committed month and year before starting the task.
			GetValuesFromPreferences();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Dashes are removed, so "12-34" is sent as "1234".
			nameValuePairs.add(new BasicNameValuePair("ent_phone", phone
					.replace("-", "")));
			nameValuePairs.add(new BasicNameValuePair("ent_token", token));
			nameValuePairs.add(new BasicNameValuePair("ent_payment_type", type
					+ ""));
			nameValuePairs.add(new BasicNameValuePair("ent_email", ""));
			nameValuePairs.add(new BasicNameValuePair("ent_oauth", ""));
			nameValuePairs.add(new BasicNameValuePair("ent_card_num",
					uri[0]));
			nameValuePairs.add(new BasicNameValuePair("ent_month", month));
			nameValuePairs.add(new BasicNameValuePair("ent_year", year));
			nameValuePairs.add(new BasicNameValuePair("ent_cvv", uri[1]));
			
			try {
				HttpPost post = new HttpPost(CommonConstants.SERVER_URL
						+ "insert_card_details");

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpclient.execute(post);

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				// Each line read is joined with a trailing newline, so the body keeps its line
				// breaks before Gson parses it.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
				httpclient.getConnectionManager().shutdown();
				data = sb.toString();
				return data;
			} catch (Exception e) {

				e.printStackTrace();
			}
			// Any network or read failure ends here, leaving data null so onPostExecute shows the
			// null message.
			return null;

		}

		protected void onPostExecute(String result) {

			// Dismiss the progress dialog
			if (progress != null) {
				progress.dismiss();
			}

			// Checks the data field rather than result; both hold the same body, because
			// doInBackground sets one and returns it.
			if (data != null) {

				try {
					Gson gson = new Gson();
					
					LoginResponse loginResponse = gson.fromJson(data,
							LoginResponse.class);
					// Error code 0 means success: the server message is shown, RESULT_OK is
					// returned and the screen closes; any other code shows the message and keeps
					// the form open.
					if (loginResponse.getErr().getCode() == 0) {
						Toast.makeText(AddCreditCardActivity.this, loginResponse.getErr()
								.getMsg(), Toast.LENGTH_SHORT).show();
						Intent returnIntent = new Intent();

						
						setResult(RESULT_OK, returnIntent);

						finish();
						return;
					}
					Toast.makeText(AddCreditCardActivity.this, loginResponse.getErr()
							.getMsg(), Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddCreditCardActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	
}
