/*
 * Lets the user pick a payment method: the credit card button opens CreditEditActivity, and
 * onFuturePaymentPressed starts the PayPal future-payment screen with the static config. When that
 * screen returns an authorization, onActivityResult saves its code in shared preferences and
 * starts InsertcardDetailsAsynTask. The task reads the phone, token, email and saved code back
 * from the same preferences on a background thread and posts them to the server. On error code 0
 * the user goes on to MapActivity; any other outcome keeps this screen open and shows a toast.
 */
package com.ralbedor.hirecab.Activity;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbedor.hirecab.Module.LoginResponse;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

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
import org.json.JSONException;

public class PaymentChangeActivity extends Activity {

	Button backButton,drawerButton,addCreditButton,paypalButton;
	TextView addPayment;
	View v;
	ImageView lakeImage,creditCard,paypal,goImage1;
	/**
	 * Nothing in this class changes this value, so every request sends ent_payment_type as 1.
	 */
	int type = 1;
	/**
	 * These fields are filled from shared preferences inside doInBackground and read there too, so
	 * they hold values only after a task has run.
	 */
	String token,email,phone,authorData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_change);
		getActionBar().setCustomView(R.layout.action_bar1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM );
		// Initializer must run first, because setFontType, InitializeListener and setScreenSize
		// all use the views it looks up and would throw NullPointerException on null fields.
		Initializer();
		setFontType();
		InitializeListener();
		setScreenSize();
		// INVISIBLE and VISIBLE are static constants read through the field v, so the field itself
		// is never dereferenced even though nothing assigns it.
		drawerButton.setVisibility(v.INVISIBLE);
		backButton.setVisibility(v.VISIBLE);
		addPayment.setVisibility(v.VISIBLE);
	}	
	/**
	 * Missing keys come back as empty strings, so phone is never null from here and the replace
	 * call in the task does not throw when the user has no saved phone.
	 */
	void GetValuesFromPreferences(){
		SharedPreferences settings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
		try{
			phone = settings.getString(CommonConstants.USER_PHONE, "");
			authorData=settings.getString(CommonConstants.USER_PAYPAL_DATA, "");
			email = settings.getString(CommonConstants.USER_EMAIL_ID, "");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	void Initializer(){

		backButton = (Button)findViewById(R.id.back);
		drawerButton = (Button)findViewById(R.id.drawer_layout1);
		addPayment = (TextView)findViewById(R.id.add_payment_header_text);
		addCreditButton = (Button) findViewById(R.id.credit_card);
		paypalButton = (Button) findViewById(R.id.paypal_account);
		creditCard = (ImageView)findViewById(R.id.visa_image);
		paypal = (ImageView)findViewById(R.id.paypal_image);
		goImage1 = (ImageView)findViewById(R.id.go_image1);
	}

	void setFontType(){
		addPayment.setTypeface(Utility.RobotoBold(this));
		addCreditButton.setTypeface(Utility.LotoRegular(this));
		paypalButton.setTypeface(Utility.LotoRegular(this));
	}

	void InitializeListener(){
		// Opening the card editor also finishes this screen, so pressing back in the editor does
		// not return here.
		addCreditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(PaymentChangeActivity.this,CreditEditActivity.class);
				startActivity(i);
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void setScreenSize(){
		// The screen size is cached in static Utility fields and measured only while the height is
		// still 0, so later screens reuse the first measurement.
		if(Utility.screenHeight == 0){
			Utility.GetScreenDimensions(PaymentChangeActivity.this);
		}
		RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		RelativeLayout.LayoutParams paypalParam = (RelativeLayout.LayoutParams) paypal.getLayoutParams();
		RelativeLayout.LayoutParams creditCardParam = (RelativeLayout.LayoutParams) creditCard.getLayoutParams();

		// Each size is scaled from its benchmark by multiplying before dividing so integer
		// division loses less. For example, with screenHeight 1280 and benchmarkHeight 640, the
		// back button height is 1280*70/640 = 140.
		backParam.height = Utility.screenHeight * 70/Utility.benchmarkHeight;
		backParam.width = Utility.screenWidth * 77/Utility.benchmarkWidth;
		backButton.setLayoutParams(backParam);

		creditCardParam.height = Utility.screenHeight * 82/Utility.benchmarkHeight;
		creditCardParam.width = Utility.screenWidth * 126/Utility.benchmarkWidth;
		creditCard.setLayoutParams(creditCardParam);

		paypalParam.height = Utility.screenHeight * 80/Utility.benchmarkHeight;
		paypalParam.width = Utility.screenWidth * 127/Utility.benchmarkWidth;
		paypal.setLayoutParams(paypalParam);
	}

	private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_NO_NETWORK;

	private static final String CONFIG_CLIENT_ID = "credential from developer.paypal.com";

	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

	private static final int REQUEST_CODE_PAYMENT = 1;

	private static final String TAG = "paymentExample";

	/**
	 * A single static configuration is shared by every instance of this screen and passed to the
	 * PayPal activity as an extra.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
	.environment(CONFIG_ENVIRONMENT)
	.clientId(CONFIG_CLIENT_ID)
	.merchantName("Example Merchant")
	.merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy"))
	.merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"));


	public void onFuturePaymentPressed(View pressedButton) {
		// The PayPal screen opens only when Utility.ShowNetworkDialog returns true.
		if(Utility.ShowNetworkDialog(PaymentChangeActivity.this)){
			Intent intent = new Intent(PaymentChangeActivity.this, PayPalFuturePaymentActivity.class);

			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

			// The request code lets onActivityResult send this result to the future-payment
			// branch.
			startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch only logs the confirmation and shows a toast; it stores nothing and starts
		// no request.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						Log.i(TAG, confirm.toJSONObject().toString(4));
						Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
						Toast.makeText(getApplicationContext(), "PaymentConfirmation info received from PayPal", Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						Log.e(TAG, "an extremely unlikely failure occurred: ", e);
					}
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i(TAG, "The user canceled.");
			}
			else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
		}	
		else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
			// Only RESULT_OK with a non-null authorization goes on. A cancel or any other result
			// code falls through with no message.
			if (resultCode == Activity.RESULT_OK) {
				PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
				if (auth != null) {
					String authorization_code = auth.getAuthorizationCode();
					SharedPreferences pref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE,
							0);
					SharedPreferences.Editor editor = pref.edit();
					// commit writes synchronously, so the code is already stored when
					// doInBackground reads USER_PAYPAL_DATA back into authorData. USER_RVALUE is
					// set to 1 in the same write.
					editor.putString(CommonConstants.USER_PAYPAL_DATA,authorization_code);
					editor.putInt(CommonConstants.USER_RVALUE,1);
					editor.commit();

					sendAuthorizationToServer(auth);
					Toast.makeText(getApplicationContext(), "Future Payment code received from PayPal", Toast.LENGTH_LONG).show();

					// The network check runs again here, so the code is stored even when the
					// upload is skipped.
					if(Utility.ShowNetworkDialog(PaymentChangeActivity.this))
					{
						new InsertcardDetailsAsynTask().execute();
					}
				}
			}
		}
	}

	private void sendAuthorizationToServer(PayPalAuthorization authorization) {
	}

	/**
	 * Posts the saved PayPal data as a form to the insert_card_details endpoint and turns the
	 * server's reply into navigation or a toast.
	 */
	class InsertcardDetailsAsynTask extends AsyncTask<String, String, String> {
		private String data;

		protected String doInBackground(String... uri) {
			HttpClient client = new DefaultHttpClient();
			// Only the connection timeout is set, to 10000 ms; reading the response has no timeout
			// here.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
			SharedPreferences settings = getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
			// The token is read here and the other values through GetValuesFromPreferences. All of
			// them default to empty strings when missing.
			token = settings.getString(CommonConstants.USER_TOKEN, "");
			GetValuesFromPreferences();


			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Dashes are removed from the phone, so "12-34" is sent as "1234".
			nameValuePairs.add(new BasicNameValuePair("ent_phone",phone.replace("-","")));
			nameValuePairs.add(new BasicNameValuePair("ent_token",token));
			nameValuePairs.add(new BasicNameValuePair("ent_payment_type",""+type));
			nameValuePairs.add(new BasicNameValuePair("ent_email",email));
			nameValuePairs.add(new BasicNameValuePair("ent_oauth",authorData));
			// The card number, month, year and CVV are always sent as "0" because this request
			// carries a PayPal authorization rather than a card.
			nameValuePairs.add(new BasicNameValuePair("ent_card_num","0"));
			nameValuePairs.add(new BasicNameValuePair("ent_month","0"));
			nameValuePairs.add(new BasicNameValuePair("ent_year","0"));
			nameValuePairs.add(new BasicNameValuePair("ent_cvv","0"));

			try {
				HttpPost httppost = new HttpPost(CommonConstants.SERVER_URL+"insert_card_details");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();

				// The reader buffer is only 8 characters. Each line gets a trailing newline back,
				// so the body keeps its line breaks.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}
				reader.close();
				client.getConnectionManager().shutdown();
				// data is set only after the whole body has been read. Any exception before that
				// returns null and leaves data unset.
				data = sbuilder.toString();
				return data;
			} catch (Exception e) {
				// Any failure, including a timeout, is only printed here; onPostExecute then sees
				// data still null.
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(String result) {
			// This checks the field, not the result. data is set only after a complete read, so a
			// failed request leaves it null and the screen stays as it is, with a message.
			if(data != null){
				try {
					// A body that does not parse, or a reply with no err object, throws inside
					// this try. The exception is only printed, and the user gets no message.
					Gson gson = new Gson();
					LoginResponse loginResponse =  gson.fromJson(data,LoginResponse.class);
					// Only error code 0 moves on to the map and closes this screen. Any other code
					// leaves the user here with the server's message.
					if(loginResponse.getErr().getCode() == 0)
					{					
						Intent i=new Intent(PaymentChangeActivity.this,MapActivity.class);
						startActivity(i);
						finish();
					} else {
						Toast.makeText(PaymentChangeActivity.this, loginResponse.getErr().getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			} else {
				Toast.makeText(PaymentChangeActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
