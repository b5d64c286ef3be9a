/*
 * Lets the user edit a stored payment card. It fills the card number, month, year and CVV fields
 * from the user-settings SharedPreferences. As the user types, it caps each field's length and
 * moves focus between fields. On save it checks the lengths, writes a masked number and the expiry
 * back to preferences, and posts the card to the server from a background task. A scan button
 * opens MyScanActivity with request code 20, and onActivityResult reloads preferences to fill the
 * fields. When the server replies with error code 0, the screen opens MapActivity and finishes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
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

public class EditCreditActivity extends Activity {

	EditText creditCard, yearText, cvvText;
	public EditText monthText;
	Button saveButton ;
	Button backButton, drawerButton;
	String phone;
	TextView editCreditText, scanText, enterMonth, enterYear, enterCvv;
	public TextView enterCredit;
	ImageView  scanImage, lakeImage;
	/**
	 * Never assigned; it is only used to reach View's static visibility constants, which Java
	 * resolves from the declared type, so no instance is needed.
	 */
	View v;
	Button headerSave;
	ImageView blackLine1, blackLine2, blackLine3;
	/**
	 * Filled by GetValuesFromPreferences; the background task sends creditMonth and creditYear,
	 * not the text in the month and year fields.
	 */
	String creditCardNumber, creditMonth,creditYear ,creditCvv;	String token;
	String  scanNumberServer,  scanCardNumber;
	/**
	 * Sent as ent_payment_type in the card upload.
	 */
	int type=2;
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initializer must run before setFontType, InitializeListener and setScreenSize, because
		// all three use the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_credit);
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Initializer();
		setFontType();
		InitializeListener();
		setScreenSize();
		GetValuesFromPreferences();

		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);

		drawerButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		editCreditText.setVisibility(View.VISIBLE);
		headerSave.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);

		// Missing preference keys come back as "", so on first use the fields start empty.
		creditCard.setText(creditCardNumber);
		monthText.setText(creditMonth);
		yearText.setText(creditYear);
		cvvText.setText(creditCvv);
		// The cursor moves to the end, then selectAll highlights the whole number so the first
		// keystroke replaces it.
		creditCard.setSelection(creditCard.getText().length());
		creditCard.selectAll();
		creditCard.requestFocus();
	}

	/**
	 * Reloads every cached field, with "" as the default for any missing key. creditCardNumber and
	 * scanNumberServer read the same key. It is called again from onActivityResult and from the
	 * background task to pick up values written elsewhere.
	 */
	void GetValuesFromPreferences()
	{
		SharedPreferences sharedPrefs = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);

		creditCardNumber = sharedPrefs.getString(CommonConstants.SCAN_CARD_NUMBER_SERVER, "");
		creditMonth = sharedPrefs.getString(CommonConstants.SCAN_CARD_MONTH, "");
		creditYear = sharedPrefs.getString(CommonConstants.SCAN_CARD_YEAR, "");
		creditCvv = sharedPrefs.getString(CommonConstants.USER_CREDIT_CVV, "");
		phone = sharedPrefs.getString(CommonConstants.USER_PHONE, "");
		scanNumberServer = sharedPrefs.getString(CommonConstants.SCAN_CARD_NUMBER_SERVER, "");
		scanCardNumber = sharedPrefs.getString(CommonConstants.USER_SCAN_CARD_NUMBER, "");
	}

	void Initializer() {

		backButton = (Button) findViewById(R.id.back);
		drawerButton = (Button) findViewById(R.id.drawer_layout1);
		headerSave = (Button) findViewById(R.id.hsave_button);
		editCreditText = (TextView) findViewById(R.id.edit_credit_header_text);
		creditCard = (EditText) findViewById(R.id.credit_card);
		monthText = (EditText) findViewById(R.id.month_text);
		yearText = (EditText) findViewById(R.id.year_text);
		cvvText = (EditText) findViewById(R.id.cvv_text);
		scanText = (TextView) findViewById(R.id.scan_text);
		enterCredit = (TextView) findViewById(R.id.enter_credit);
		enterMonth= (TextView) findViewById(R.id.enter_month);
		enterYear= (TextView) findViewById(R.id.enter_year);
		enterCvv= (TextView) findViewById(R.id.enter_cvv);		
		saveButton = (Button) findViewById(R.id.save_text);
		scanImage= (ImageView) findViewById(R.id.scan_image);	

		blackLine1 = (ImageView) findViewById(R.id.black_line1);
		blackLine2= (ImageView) findViewById(R.id.black_line2);
		blackLine3 = (ImageView) findViewById(R.id.black_line3);
	}

	void setFontType() {
		editCreditText.setTypeface(Utility.RobotoBold(this));
		creditCard.setTypeface(Utility.LotoRegular(this));
		monthText.setTypeface(Utility.LotoRegular(this));
		yearText.setTypeface(Utility.LotoRegular(this));
		cvvText.setTypeface(Utility.LotoRegular(this));
		headerSave.setTypeface(Utility.AllerFontRegular(this));
		enterCredit.setTypeface(Utility.LotoRegular(this));
		enterMonth.setTypeface(Utility.LotoRegular(this));
		enterYear.setTypeface(Utility.LotoRegular(this));
		enterCvv.setTypeface(Utility.LotoRegular(this));
		scanText.setTypeface(Utility.LotoSemiBold(this));
		saveButton.setTypeface(Utility.LotoRegular(this));		
	}
	
	public void SaveChanges() {
		
		if (Utility.ShowNetworkDialog(EditCreditActivity.this)) {
			// Non-digits are stripped before counting, so grouped text such as "1234 5678 9012
			// 3456" counts as 16 digits. Only the first field that fails is flagged, checked in
			// the order card, month, year, CVV.
			if(creditCard.getText().toString().replaceAll("[^0-9]", "").length()<16) {
				creditCard.setHintTextColor(getResources().getColor(R.color.red));
				enterCredit.setVisibility(v.VISIBLE);			
			}

			else if(monthText.getText().length()==0 || monthText.getText().length()<2) {
				monthText.setHintTextColor(getResources().getColor(R.color.red));
				enterMonth.setVisibility(v.VISIBLE);			
			}

			else if(yearText.getText().length()==0 || yearText.getText().length()<2) {
				yearText.setHintTextColor(getResources().getColor(R.color.red));
				enterYear.setVisibility(v.VISIBLE);			
			}

			else if(cvvText.getText().length()==0 || cvvText.getText().length()<3) {
				cvvText.setHintTextColor(getResources().getColor(R.color.red));
				enterCvv.setVisibility(v.VISIBLE);			
			}

			else  {

				// Runs only when every check passes and Utility.ShowNetworkDialog returned true.
				SharedPreferences p = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = p.edit();
				// If the field holds the number grouped in fours with single spaces, index 15
				// starts the last group; for example "1234 5678 9012 3456" is stored as "**** ****
				// **** 3456".
				editor.putString(CommonConstants.SCAN_CARD_NUMBER_SERVER, "**** **** **** " + creditCard.getText().toString().substring(15));
				editor.putString(CommonConstants.SCAN_CARD_MONTH, monthText.getText().toString());
				editor.putString(CommonConstants.SCAN_CARD_YEAR, yearText.getText().toString());
				editor.remove(CommonConstants.USER_CREDIT_CVV);
				// commit() writes synchronously, so the month and year are saved before the task
				// starts; the task re-reads them from preferences.
				editor.commit();
				// The raw card text and CVV go to the task as parameters: uri[0] and uri[1].
				new InsertcardDetailsAsynTask().execute(creditCard.getText().toString(), cvvText.getText().toString());
			}	
			 
		}
	}

	void InitializeListener() {

		// Both the bottom save button and the header save button run the same validation and
		// upload.
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SaveChanges();
			}
		});

		headerSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SaveChanges();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		scanImage.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(EditCreditActivity.this, MyScanActivity.class);
				// Request code 20 is the only code handled in onActivityResult.
				startActivityForResult(i, 20);
			}
		});

		creditCard.addTextChangedListener(new NumberTextWatcherForThousand(this, creditCard,2));

		// Each focus change moves the cursor to the end of the card number.
		creditCard.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View hasFocus, boolean hasBeenFocused)
			{
				creditCard.setSelection(creditCard.getText().length());
			}
		});
		monthText.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				// Every edit resets the text colour and size and hides the "enter month" warning
				// shown by SaveChanges.
				monthText.setTextColor(getResources().getColor(R.color.white));
				monthText.setTextSize(19);
				enterMonth.setVisibility(v.INVISIBLE);
				try 
				{
					// A third character cuts the text back to two and moves focus to the year; for
					// example, typing "123" leaves "12". The setText call runs this watcher again
					// with length 2, which takes the middle branch.
					if (monthText.getText().length() >= 3)
					{
						monthText.setText(monthText.getText().toString().substring(0, 2));
						Selection.setSelection(monthText.getText(), yearText.getSelectionStart());
						yearText.requestFocus();
					}
					else if(monthText.getText().length()>0)
					{
						monthText.setTextSize(19);
					}
					else
					{
						// When the field is cleared, the text shrinks and focus goes back to the
						// card number, so deleting can carry on backwards.
						monthText.setTextSize(15);
						Selection.setSelection(creditCard.getText(), creditCard.getSelectionStart());
						creditCard.requestFocus();
					}
				} 

				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s) {

			}
		});

		monthText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View hasFocus, boolean hasBeenFocused) 
			{
				monthText.setSelection(monthText.getText().length());

			}
		});
		// Works like the month watcher, except the warning is hidden with GONE. Overflow moves
		// focus on to the CVV, and clearing moves it back to the month.
		yearText.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				enterYear.setVisibility(v.GONE);
				yearText.setTextColor(getResources().getColor(R.color.white));
				yearText.setTextSize(19);
				try 
				{
					if (yearText.getText().length() >= 3)
					{
						yearText.setText(yearText.getText().toString().substring(0, 2));
						Selection.setSelection(yearText.getText(), cvvText.getSelectionStart());
						cvvText.requestFocus();

					}
					else if(yearText.getText().length()>0)
					{
						yearText.setTextSize(19);
					}
					else
					{
						yearText.setTextSize(15);
						Selection.setSelection(monthText.getText(), monthText.getSelectionStart());
						monthText.requestFocus();
					}
				} 

				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s) {

			}
		});

		yearText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View hasFocus, boolean hasBeenFocused) 
			{
				yearText.setSelection(yearText.getText().length());
			}
		});

		cvvText.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				cvvText.setTextColor(getResources().getColor(R.color.white));
				cvvText.setTextSize(19);
				enterCvv.setVisibility(v.GONE);
				try 
				{
					// The CVV is capped at four characters and does not advance focus. For
					// example, "12345" becomes "1234" with the cursor at the end.
					if (cvvText.getText().length() >= 5)
					{
						cvvText.setText(cvvText.getText().toString().substring(0, 4));
						cvvText.setSelection(cvvText.getText().length());
					}
					else if(cvvText.getText().length()>0)
					{
						cvvText.setTextSize(19);
					}
					else
					{
						// Clearing the CVV sends focus back to the year field.
						cvvText.setTextSize(15);
						Selection.setSelection(yearText.getText(), yearText.getSelectionStart());
						yearText.requestFocus();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	void setScreenSize() {

		// Screen dimensions are cached in Utility and fetched once, when the height is still 0.
		if (Utility.screenHeight == 0)
			Utility.GetScreenDimensions(EditCreditActivity.this);
		LayoutParams saveParam = (LayoutParams) saveButton.getLayoutParams();
		LayoutParams backParam = (LayoutParams) backButton.getLayoutParams();
		// Sizes scale from a benchmark layout. For example, when screenHeight is twice
		// benchmarkHeight, the save button is 350 pixels tall (175 × 2). Integer division rounds
		// down.
		saveParam.height = Utility.screenHeight * 175 / Utility.benchmarkHeight;
		saveParam.width = Utility.screenWidth * 1080 / Utility.benchmarkWidth;
		saveButton.setLayoutParams(saveParam);
		backParam.height = Utility.screenHeight * 70 / Utility.benchmarkHeight;
		backParam.width = Utility.screenWidth * 77 / Utility.benchmarkWidth;
		backButton.setLayoutParams(backParam);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request 20, the scan launch, is handled; all other results
		// are ignored.
		if (resultCode == Activity.RESULT_OK) { 

			if (requestCode == 20) {

				// The card number comes from the intent extra, but the month and year come from
				// preferences, so they are reloaded first.
				GetValuesFromPreferences();
				try{
					creditCard.setText(data.getStringExtra(CommonConstants.SCAN_CARD_NUMBER_SERVER));
					// A month of "7" becomes "07", and "12" stays as it is. An empty or
					// non-numeric month, or a null intent, throws here; the exception is caught,
					// so the year is left unchanged.
					if(Integer.valueOf(creditMonth)<10)
						monthText.setText("0"+creditMonth);
					else
						monthText.setText(""+creditMonth);
					yearText.setText(""+creditYear);
				}

				catch (Exception e){
					e.printStackTrace();
				}

			}  
		}
	}

	/**
	 * Sends the card to the server off the main thread and reacts to the reply on the main thread.
	 * It takes the card number and CVV as its two string parameters.
	 */
	class InsertcardDetailsAsynTask extends AsyncTask<String, String, String>
	{			
		ProgressDialog progress;
		String url = "initial";
		String data;
		int statusCode = 0;

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			//Connection timeout of 10 seconds
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			SharedPreferences sharedPrefs= getSharedPreferences(
					CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
			// The token and the other fields are read again here so the request carries the values
			// SaveChanges just committed.
			token=sharedPrefs.getString(CommonConstants.USER_TOKEN, "");
			GetValuesFromPreferences();
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Dashes are removed from the phone number, so "555-123-4567" is sent as "5551234567".
			nameValuePairs.add(new BasicNameValuePair("ent_phone", phone.replace("-", "")));
			nameValuePairs.add(new BasicNameValuePair("ent_token", token));
			nameValuePairs.add(new BasicNameValuePair("ent_payment_type", "" + type));
			// Email and OAuth are always sent as empty strings.
			nameValuePairs.add(new BasicNameValuePair("ent_email", ""));
			nameValuePairs.add(new BasicNameValuePair("ent_oauth", ""));
			nameValuePairs.add(new BasicNameValuePair("ent_card_num", uri[0]));
			nameValuePairs.add(new BasicNameValuePair("ent_month", creditMonth));
			nameValuePairs.add(new BasicNameValuePair("ent_year", creditYear));
			nameValuePairs.add(new BasicNameValuePair("ent_cvv", uri[1]));

			String result;
			try 
			{
				// Sends a form-encoded POST to SERVER_URL + "insert_card_details".
				HttpPost post = new HttpPost(CommonConstants.SERVER_URL + "insert_card_details");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(post);
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Each response line is appended with "\n", so the stored body always ends with a
				// newline.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
				httpclient.getConnectionManager().shutdown();
				// The body is kept in the data field, which onPostExecute reads instead of its
				// result argument.
				data = sb.toString();
				return data;
			}
			catch(Exception e)
			{
				// Any network or read failure leaves data null, so the user sees "Data is null" in
				// onPostExecute.
				e.printStackTrace();
				result = null;
			}
			return result;
		}


		@Override
		protected void onPostExecute(String result) {

			if(progress != null)
				progress.dismiss();
			if(data != null)
			{
				try{	
					Gson gson = new Gson();

					LoginResponse response;			
					// The reply is parsed as a LoginResponse. A malformed body or a missing err
					// object throws, is caught below and only logged, so the screen stays open.
					response = gson.fromJson(data, LoginResponse.class);

					// Error code 0 means success: the server message is shown, MapActivity opens
					// and this screen finishes. Any other code shows the message and stays on this
					// screen.
					if (response.getErr().getCode() == 0) {
						Toast.makeText(EditCreditActivity.this,
								response.getErr().getMsg(), Toast.LENGTH_SHORT).show();
						Intent i = new Intent(EditCreditActivity.this, MapActivity.class);
						startActivity(i);
						finish();
					} else {
						Toast.makeText(EditCreditActivity.this,
								response.getErr().getMsg(), Toast.LENGTH_SHORT).show();
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			} else {
				Toast.makeText(EditCreditActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
