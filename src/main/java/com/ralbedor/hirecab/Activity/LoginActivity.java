/*
 * Collects a phone number from an on-screen digit keypad, formats it as groups of 3, 3 and 4
 * digits joined by dashes while it is typed, and posts it with device identifiers to the server's
 * login endpoint. onCreate binds the views, sets fonts, attaches listeners and sizes the buttons,
 * in that order. Keypad presses all go through onClick, which rewrites phoneNumberText and inserts
 * the dashes. Next checks the network and the digit count, writes a flag to shared preferences,
 * then starts LogInAsynTask. On success that task saves the phone and image and opens OTPActivity;
 * otherwise it shows the server message or "Data is null".
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import org.apache.http.params.HttpParams;

/**
 * Implements View.OnClickListener so that all eleven keypad buttons share the single onClick
 * handler below, while the next, header and back buttons get their own anonymous listeners.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    Button backButton, drawerButton, headerNext, keypad1, keypad2, keypad3, keypad4, keypad5, keypad6,
            keypad9, keypad8, keypad7, keypad0, keypadDelete;
    TextView enterPhone, phoneText;
    Toast toast;
    ImageView lakeImage;
    TextView phoneNumberText;
    Button nextButton;
    LinearLayout keypadLayout;
    /**
     * Used only to reach View's static visibility constants; it is never assigned, which still
     * works because static fields are resolved by type, not by instance.
     */
    View v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);
        getActionBar().setCustomView(R.layout.action_bar1);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Initializer must run first because setFontType, InitializeListener and setScreenSize all
        // dereference the fields it fills; any other order throws NullPointerException.
        Initializer();
        setFontType();
        InitializeListener();
        setScreenSize();
        drawerButton.setVisibility(drawerButton.INVISIBLE);
        backButton.setVisibility(backButton.VISIBLE);
        headerNext.setVisibility(v.VISIBLE);
        phoneText.setVisibility(v.VISIBLE);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);


    }

    /**
     * Looks up every view by id; each cast throws ClassCastException if the layout declares a
     * different widget type, and a missing id leaves the field null.
     */
    void Initializer() {
        backButton = (Button) findViewById(R.id.back);
        drawerButton = (Button) findViewById(R.id.drawer_layout1);
        headerNext = (Button) findViewById(R.id.hnext_button);
        phoneText = (TextView) findViewById(R.id.login_header_text);
        enterPhone = (TextView) findViewById(R.id.enter_phone);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_txt);
        nextButton = (Button) findViewById(R.id.next_text);

        keypad0 = (Button) findViewById(R.id.keypad0);
        keypad1 = (Button) findViewById(R.id.keypad1);
        keypad2 = (Button) findViewById(R.id.keypad2);
        keypad3 = (Button) findViewById(R.id.keypad3);
        keypad4 = (Button) findViewById(R.id.keypad4);
        keypad5 = (Button) findViewById(R.id.keypad5);
        keypad6 = (Button) findViewById(R.id.keypad6);
        keypad7 = (Button) findViewById(R.id.keypad7);
        keypad8 = (Button) findViewById(R.id.keypad8);
        keypad9 = (Button) findViewById(R.id.keypad9);
        keypadDelete = (Button) findViewById(R.id.keypad_delete);

        keypadLayout = (LinearLayout) findViewById(R.id.keypad_layout);


    }

    /**
     * Each typeface comes from a Utility helper that is given this activity as its context; every
     * keypad button gets the same Coolvetica face.
     */
    void setFontType() {
        phoneText.setTypeface(Utility.RobotoBold(this));
        headerNext.setTypeface(Utility.AllerFontRegular(this));
        enterPhone.setTypeface(Utility.LotoRegular(this));
        phoneNumberText.setTypeface(Utility.CoolveticaRegular(this));
        nextButton.setTypeface(Utility.LotoRegular(this));
        keypad0.setTypeface(Utility.CoolveticaRegular(this));
        keypad1.setTypeface(Utility.CoolveticaRegular(this));
        keypad2.setTypeface(Utility.CoolveticaRegular(this));
        keypad3.setTypeface(Utility.CoolveticaRegular(this));
        keypad4.setTypeface(Utility.CoolveticaRegular(this));
        keypad5.setTypeface(Utility.CoolveticaRegular(this));
        keypad6.setTypeface(Utility.CoolveticaRegular(this));
        keypad7.setTypeface(Utility.CoolveticaRegular(this));
        keypad8.setTypeface(Utility.CoolveticaRegular(this));
        keypad9.setTypeface(Utility.CoolveticaRegular(this));
        keypadDelete.setTypeface(Utility.CoolveticaRegular(this));
    }

    /**
     * Proceeds only when Utility.ShowNetworkDialog returns true. Dashes are stripped before
     * counting digits, so "555-123-4567" gives 10 and passes, while "555-123-45" gives 8 and turns
     * the hint red and shows enterPhone.
     */
    public void Next() {
        if(Utility.ShowNetworkDialog(LoginActivity.this)) {
            if (phoneNumberText.getText().toString().replace("-", "").length() >= 10) {

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Written before the request is sent, so this value is stored whether or not the
                // login later succeeds.
                editor.putInt(CommonConstants.USER_LOGIN, 2);
                editor.commit();

                // A fresh task is built on every call because an AsyncTask instance can be
                // executed only once.
                new LogInAsynTask().execute();

            } else {
                phoneNumberText.setHintTextColor(getResources().getColor(R.color.red));
                enterPhone.setVisibility(v.VISIBLE);
            }
        }
    }

    /**
     * Both next buttons route to Next, back closes the screen, and the digit and delete buttons
     * route to this activity's onClick.
     */
    void InitializeListener() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Next();
            }
        });
        headerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next();


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });


        keypad0.setOnClickListener(this);
        keypad1.setOnClickListener(this);
        keypad2.setOnClickListener(this);
        keypad3.setOnClickListener(this);
        keypad4.setOnClickListener(this);
        keypad5.setOnClickListener(this);
        keypad6.setOnClickListener(this);
        keypad7.setOnClickListener(this);
        keypad8.setOnClickListener(this);
        keypad9.setOnClickListener(this);
        keypadDelete.setOnClickListener(this);
        keypadDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                phoneNumberText.setText("");
                phoneNumberText.setTextSize(12);
                // Returning false leaves the press unconsumed, so the ordinary click also reaches
                // onClick afterwards; that delete then sees an empty string and leaves it empty.
                return false;
            }
        });

    }

    /**
     * Scales the next and back buttons from design sizes to the device. If screenHeight were half
     * of benchmarkHeight, the next height would be 175 * h / (2h) = 87 after integer division.
     */
    void setScreenSize() {
        // The screen dimensions are static and filled lazily, so only the first screen to get here
        // measures the display.
        if (Utility.screenHeight == 0)
            Utility.GetScreenDimensions(LoginActivity.this);


        // The casts assume both buttons sit directly inside a RelativeLayout; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams nextParam = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();

        RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton.getLayoutParams();


        // Multiplying before dividing keeps the integer result accurate; dividing first would
        // truncate the ratio to 0 on screens smaller than the benchmark.
        nextParam.height = ((Utility.screenHeight * 175) / Utility.benchmarkHeight);
        nextParam.width = ((Utility.screenWidth * 1080) / Utility.benchmarkWidth);
        nextButton.setLayoutParams(nextParam);


        backParam.height = ((Utility.screenHeight * 70) / Utility.benchmarkHeight);
        backParam.width = ((Utility.screenWidth * 77) / Utility.benchmarkWidth);
        backButton.setLayoutParams(backParam);

    }

    @Override
    public void onClick(View v) {
        phoneNumberText.setText(phoneNumberText.getText().toString());
        // Any key press clears the error state that Next sets: the hint goes back to black and
        // enterPhone is hidden.
        phoneNumberText.setHintTextColor(getResources().getColor(R.color.black));
        enterPhone.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.keypad1:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "1");
                break;
            case R.id.keypad2:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "2");
                break;
            case R.id.keypad3:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "3");
                break;
            case R.id.keypad4:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "4");
                break;
            case R.id.keypad5:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "5");
                break;
            case R.id.keypad6:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "6");
                break;
            case R.id.keypad7:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "7");
                break;
            case R.id.keypad8:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "8");
                break;
            case R.id.keypad9:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "9");
                break;
            case R.id.keypad0:
                phoneNumberText.setText(phoneNumberText.getText().toString() + "0");
                break;
            case R.id.keypad_delete:

                // Example: "555-123-" has length 8, so it becomes "555-12" and the stale dash goes
                // with the digit before it.
                String num = phoneNumberText.getText().toString();
                if (num.length() > 0) {
                    // at lengths 4 and 8 the last character is an auto-inserted dash, so drop it with the digit before
                    if (num.length() == 4 || num.length() == 8)
                        num = num.substring(0, num.length() - 2);
                    else
                        num = num.substring(0, num.length() - 1);
                }
                // An empty field returns to the small hint size; the block below also sets 12 when
                // the text is empty.
                if (num.length() == 0)
                    phoneNumberText.setTextSize(12);
                phoneNumberText.setText(num);
                break;
        }
        // Runs after every key. Length 3 or 7 gets a dash appended, so "555" becomes "555-". A
        // twelfth character or more is cut back to 12, so typing an eleventh digit on
        // "555-123-4567" drops it.
        if (phoneNumberText.getText().length() > 0) {
            phoneNumberText.setTextSize(22);
            if (phoneNumberText.getText().length() == 3)
                phoneNumberText.setText(phoneNumberText.getText().toString() + "-");
            else if (phoneNumberText.getText().length() == 7)
                phoneNumberText.setText(phoneNumberText.getText().toString() + "-");
            else if (phoneNumberText.getText().length() >= 12)
                phoneNumberText.setText(phoneNumberText.getText().toString().substring(0, 12));
        } else
            phoneNumberText.setTextSize(12);
    }

    /**
     * The String type parameters are not used for input. phone is captured on the UI thread, data
     * is filled in the background, and onPostExecute reads both afterwards.
     */
    class LogInAsynTask extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        String phone;
        String data;
        String url = "initial";
        int statusCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is shown before the background work starts and is dismissed in
            // onPostExecute whatever the outcome.
            progress = new ProgressDialog(LoginActivity.this);
            progress.setMessage("Logging in :) ");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);

            progress.show();

            // The number is read here, on the UI thread, because doInBackground must not touch
            // views.
            phone = phoneNumberText.getText().toString();


        }

        @Override
        protected String doInBackground(String... uri) {

            final HttpClient httpclient = new DefaultHttpClient();
            final HttpParams httpParameters = httpclient.getParams();


            // Limits only the setup of the connection to 10000 ms; reading the response uses the
            // client's default socket settings.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

            int device_type = 1;

            SharedPreferences userSettings = LoginActivity.this.getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);

            // Falls back to an empty string when no token has been stored.
            String device_token = userSettings.getString(CommonConstants.USER_ACCESS_TOKEN, "");


            // The device's ANDROID_ID is sent as the device id.
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Dashes are removed, so "555-123-4567" is sent as "5551234567".
            nameValuePairs.add(new BasicNameValuePair("ent_phone", phone.replace("-", "")));
            nameValuePairs.add(new BasicNameValuePair("ent_device_token", device_token));
            nameValuePairs.add(new BasicNameValuePair("ent_device_type", device_type + ""));
            nameValuePairs.add(new BasicNameValuePair("ent_device_id", android_id));

            try {
                final HttpPost httpPost = new HttpPost(CommonConstants.SERVER_URL + "login");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                final HttpResponse httpResponse = httpclient.execute(httpPost);

                final HttpEntity entity = httpResponse.getEntity();

                InputStream is = entity.getContent();
                // The body is read line by line with a new line after each one, then kept whole as
                // the raw JSON text.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                    sb.append(line + "\n");
                reader.close();
                // The connection manager is shut down once the body has been read, which releases
                // the client for this one request.
                httpclient.getConnectionManager().shutdown();

                data = sb.toString();

                // Any exception is printed and null is returned, leaving data null, which
                // onPostExecute treats as failure.
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            if (progress != null)
                progress.dismiss();

            // Tests the field data rather than result; both hold the same value on every path of
            // doInBackground.
            if (data != null) {
                try {
                    Gson gson = new Gson();
                    // Malformed JSON or a response without err or user throws inside this try, and
                    // the catch shows the same "Data is null" toast as an empty reply.
                    LoginResponse response = gson.fromJson(data, LoginResponse.class);

                    // An error code of 0 is the only case that stores credentials and moves on.
                    if (response.getErr().getCode() == 0) {

                        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // The phone is saved without dashes, matching what was sent; the image
                        // comes from the user object in the response.
                        editor.putString(CommonConstants.USER_PHONE, phone.replace("-", ""));
                        editor.putString(CommonConstants.USER_PWD, "12345");
                        editor.putString(CommonConstants.USER_IMAGE, response.getUser().getImage());
                        editor.commit();

                        Toast.makeText(LoginActivity.this, response.getErr().getMsg(), Toast.LENGTH_SHORT).show();
                        // Opens OTPActivity with just_logged set to 1. finish() removes this
                        // screen, so back does not return to the keypad.
                        Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                        intent.putExtra("just_logged", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        // A non-zero code shows the server's message and keeps this screen open
                        // for another try.
                        Toast.makeText(LoginActivity.this, response.getErr().getMsg(), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(LoginActivity.this, "Data is null", Toast.LENGTH_SHORT).show();


            }
        }
    }
}
