/*
 * Collects a phone number through an on-screen digit keypad, formats it as it is typed into a
 * 3-3-4 dash pattern, and submits it with the stored name and email to the server's sign_up
 * endpoint. Keypad taps go through onClick, which edits phoneNumberText. PressNext checks for ten
 * digits, saves the bare digits to the user-settings preferences and starts SignUpAsynTask. The
 * task posts a form on a background thread, then on the UI thread parses the JSON reply as a
 * LoginResponse and either opens OTPActivity or shows the server's message. State is shared
 * through phoneNumberText's text and the user-settings SharedPreferences, which both the screen
 * and the task read and write.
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
import android.view.View.OnClickListener;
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

/**
 * The activity is itself the click listener for all eleven keypad buttons, so every digit and
 * delete tap arrives in the single onClick below.
 */
public class AddPhoneActivity extends Activity implements OnClickListener
{
    View v;
    TextView phoneText, enterPhone, phoneNumberText;
    Button backButton, drawerButton, headerNext, nextButton;
    Button keypad1, keypad2, keypad3, keypad4, keypad5, keypad6, keypad7, keypad8, keypad9, keypad0, keypadDelete;
    LinearLayout keypadLayout;
    ImageView lakeImage;
    /**
     * These are filled by GetValuesFromPreferences from the background task and then sent as form
     * fields in the sign-up request.
     */
    String fname, lname, email;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_phone);

        getActionBar().setCustomView(R.layout.action_bar1);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The order matters: Initializer must run after setContentView, because the later calls
        // dereference the view fields it assigns and would throw NullPointerException if they were
        // still null.
        Initializer();
        setFontType();
        InitializeListener();
        setScreenSize();

        // The shared action bar layout holds both a drawer and a back button, and this screen
        // shows only the back button, the header Next button and the title.
        drawerButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        headerNext.setVisibility(View.VISIBLE);
        phoneText.setVisibility(View.VISIBLE);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /**
     * findViewById only finds these ids once setContentView has inflated add_phone and the action
     * bar custom view has been set.
     */
    void Initializer()
    {
        backButton = (Button)findViewById(R.id.back);
        drawerButton = (Button)findViewById(R.id.drawer_layout1);
        headerNext = (Button)findViewById(R.id.hnext_button);
        phoneText = (TextView)findViewById(R.id.add_phone_header_text);
        enterPhone = (TextView)findViewById(R.id.enter_phone);
        phoneNumberText = (TextView)findViewById(R.id.phone_number_text);
        nextButton = (Button)findViewById(R.id.next_text);

        keypad0 = (Button)findViewById(R.id.keypad0);
        keypad1 = (Button)findViewById(R.id.keypad1);
        keypad2 = (Button)findViewById(R.id.keypad2);
        keypad3 = (Button)findViewById(R.id.keypad3);
        keypad4 = (Button)findViewById(R.id.keypad4);
        keypad5 = (Button)findViewById(R.id.keypad5);
        keypad6 = (Button)findViewById(R.id.keypad6);
        keypad7 = (Button)findViewById(R.id.keypad7);
        keypad8 = (Button)findViewById(R.id.keypad8);
        keypad9 = (Button)findViewById(R.id.keypad9);
        keypadDelete = (Button)findViewById(R.id.keypad_delete);
        keypadLayout = (LinearLayout)findViewById(R.id.keypad_layout);
    }

    void setFontType()
    {
        phoneText.setTypeface(Utility.RobotoBold(AddPhoneActivity.this));
        headerNext.setTypeface(Utility.AllerFontRegular(AddPhoneActivity.this));
        enterPhone.setTypeface(Utility.LotoRegular(AddPhoneActivity.this));
        phoneNumberText.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        nextButton.setTypeface(Utility.LotoRegular(AddPhoneActivity.this));
        keypad0.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad1.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad2.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad3.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad4.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad5.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad6.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad7.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad8.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypad9.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
        keypadDelete.setTypeface(Utility.CoolveticaRegular(AddPhoneActivity.this));
    }

    /**
     * Proceeds only when Utility.ShowNetworkDialog returns true. The dashes are stripped before
     * counting, so "555-123-4567" counts as 10 digits. Because onClick caps the text at 12
     * characters, a passing number always has exactly ten digits.
     */
    public void PressNext()
    {
        if (Utility.ShowNetworkDialog(AddPhoneActivity.this))
        {
            if (phoneNumberText.getText().toString().replace("-", "").length() < 10)
            {
                // A failed check turns the hint red and shows the enter_phone message. onClick
                // resets both on the next keypad tap.
                phoneNumberText.setHintTextColor(getResources().getColor(R.color.red));
                enterPhone.setVisibility(View.VISIBLE);
            }
            else
            {
                SharedPreferences userSettings = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
                SharedPreferences.Editor editor = userSettings.edit();
                // The bare digits are stored before the task starts, so the preference holds the
                // number even if the request fails.
                editor.putString(CommonConstants.USER_PHONE, phoneNumberText.getText().toString().replace("-", ""));
                editor.commit();

                new SignUpAsynTask().execute();
            }
        }
    }

    void InitializeListener()
    {
        // The bottom Next button and the header Next button share the same PressNext path.
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PressNext();
            }
        });

        headerNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PressNext();
            }
        });

        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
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

        // A long press clears the whole number. Because it returns false, the press is not
        // consumed, so the normal delete onClick also runs on release; on the now-empty text it
        // changes nothing and keeps the small size.
        keypadDelete.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View arg0)
            {
                phoneNumberText.setText("");
                phoneNumberText.setTextSize(12);
                return false;
            }
        });
    }

    /**
     * Scales the Next and back buttons from sizes laid out for a benchmark screen, and only
     * measures the screen on first use while Utility.screenHeight is still 0.
     */
    void setScreenSize()
    {
        if (Utility.screenHeight == 0)
            Utility.GetScreenDimensions(AddPhoneActivity.this);

        RelativeLayout.LayoutParams nextParam = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        RelativeLayout.LayoutParams backParam = (RelativeLayout.LayoutParams) backButton.getLayoutParams();

        // Multiplying before dividing keeps integer precision. For example, a screen half the
        // benchmark height gives 175 / 2 = 87, with the .5 truncated.
        nextParam.height = Utility.screenHeight * 175 / Utility.benchmarkHeight;
        nextParam.width = Utility.screenWidth * 1080 / Utility.benchmarkWidth;
        nextButton.setLayoutParams(nextParam);

        backParam.height = Utility.screenHeight * 70 / Utility.benchmarkHeight;
        backParam.width = Utility.screenWidth * 77 / Utility.benchmarkWidth;
        backButton.setLayoutParams(backParam);
    }

    /**
     * Every tap first clears any error state that PressNext set. It then edits the text for the
     * pressed key and finally applies the dash formatting and the length cap.
     */
    @Override
    public void onClick(View v)
    {
        phoneNumberText.setText(phoneNumberText.getText().toString());
        phoneNumberText.setHintTextColor(getResources().getColor(R.color.black));
        enterPhone.setVisibility(View.GONE);

        switch (v.getId())
        {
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

            // The delete key is the only case that can shorten the text. All the digit cases only
            // append.
            case R.id.keypad_delete:
                String num = phoneNumberText.getText().toString();

                // At lengths 4 and 8 the last char is a separator dash, so drop it with the digit before it
                if (num.length() > 0)
                    if (num.length() != 4 && num.length() != 8)
                        num = num.substring(0, num.length() - 1);
                    else num = num.substring(0, num.length() - 2);

                // Empty text falls back to the smaller size used while the hint is showing.
                if (num.length() == 0)
                    phoneNumberText.setTextSize(12);

                phoneNumberText.setText(num);
                break;
        }

        // The formatting runs after the edit, so the dash is added right after the third and the
        // sixth digit. Typing 5,5,5 gives "555-", and three more digits give "555-123-". The dash
        // is never added after a delete, since a delete can only shorten the text to 2 or 6
        // characters, for example "555-" becomes "55".
        if (phoneNumberText.getText().length() > 0)
        {
            phoneNumberText.setTextSize(22);
            if (phoneNumberText.getText().length() == 3)
                phoneNumberText.setText(phoneNumberText.getText().toString() + "-");
            else if (phoneNumberText.getText().length() == 7)
                phoneNumberText.setText(phoneNumberText.getText().toString() + "-");
            else if (phoneNumberText.getText().length() >= 12)
            {
                // Twelve characters is ten digits plus two dashes, so an 11th digit typed onto
                // "555-123-4567" is cut off again here.
                phoneNumberText.setText(phoneNumberText.getText().toString().substring(0, 12));
            }
        }
        else
            phoneNumberText.setTextSize(12);
    }

    /**
     * Missing keys fall back to empty strings, so the sign-up form always carries all three
     * fields, even when they are blank.
     */
    void GetValuesFromPreferences()
    {
        SharedPreferences userSettings = this.getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);

        fname = userSettings.getString(CommonConstants.USER_FIRST_NAME, "");
        lname = userSettings.getString(CommonConstants.USER_LAST_NAME, "");
        email = userSettings.getString(CommonConstants.USER_EMAIL_ID, "");
    }

    /**
     * An inner class, so it reads the activity's views, fields and preferences directly. It runs
     * once per PressNext that passes validation.
     */
    class SignUpAsynTask extends AsyncTask<String, String, String>
    {
        ProgressDialog progress;
        String data, url = "initial", phone;
        int statusCode = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = new ProgressDialog(AddPhoneActivity.this);
            progress.setMessage("Logging in :) ");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

            // The number is read here on the UI thread, because doInBackground must not touch
            // views.
            phone = phoneNumberText.getText().toString();
        }

        @Override
        protected String doInBackground(String... uri)
        {
            HttpClient client = new DefaultHttpClient();
            // This limits only the time to open the connection, to 10 seconds. It does not bound
            // how long the response takes to read.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

            // This assigns the activity's fname, lname and email fields from the worker thread
            // just before they are put into the form below.
            GetValuesFromPreferences();

            SharedPreferences userSettings = AddPhoneActivity.this.getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);

            String device_token = userSettings.getString(CommonConstants.USER_ACCESS_TOKEN, "");
            int device_type = 1;
            String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The server receives digits only. The display dashes are removed again because phone
            // was captured with formatting.
            nameValuePairs.add(new BasicNameValuePair("ent_phone", phone.replace("-", "")));
            nameValuePairs.add(new BasicNameValuePair("ent_fname", fname));
            nameValuePairs.add(new BasicNameValuePair("ent_lname", lname));
            nameValuePairs.add(new BasicNameValuePair("ent_email", email));
            nameValuePairs.add(new BasicNameValuePair("ent_device_token", device_token));
            nameValuePairs.add(new BasicNameValuePair("ent_device_type", device_type+""));
            nameValuePairs.add(new BasicNameValuePair("ent_device_id", device_id));

            try
            {
                // The body is sent as application/x-www-form-urlencoded pairs built from the list
                // above.
                HttpPost httpPost = new HttpPost(CommonConstants.SERVER_URL + "sign_up");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse httpResponse = client.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream is = httpEntity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                // The whole body is collected line by line, with a newline re-appended to each,
                // and kept in the data field for onPostExecute.
                while ((line = reader.readLine()) != null)
                    sb.append(line + "\n");
                reader.close();
                client.getConnectionManager().shutdown();

                data = sb.toString();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

                data = null;
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The spinner is dismissed before any branch, so it closes on success, on a server
            // error and on failure alike.
            if (progress != null) progress.dismiss();

            // This branch tests the task's data field rather than the result parameter. Both hold
            // the same value returned by doInBackground.
            if (!(data == null))
            {
                try
                {
                    Gson gson = new Gson();
                    LoginResponse loginResp;
                    Toast toast = new Toast(getApplicationContext());

                    loginResp = gson.fromJson(data, LoginResponse.class);

                    // An error code of 0 is the only path to the next screen. Any other code shows
                    // the server's message and leaves the user here to edit the number.
                    if (loginResp.getErr().getCode() == 0)
                    {
                        SharedPreferences.Editor userSettings;
                        SharedPreferences preference = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
                        userSettings = preference.edit();
                        userSettings.putString(CommonConstants.USER_PWD, "12345");
                        userSettings.commit();

                        // The just_logged extra is set to 1 before OTPActivity starts. This
                        // activity then finishes, so Back from that screen does not return to the
                        // keypad.
                        Intent intent = new Intent(AddPhoneActivity.this, OTPActivity.class);
                        Toast t = Toast.makeText(AddPhoneActivity.this, loginResp.getErr().getMsg(), Toast.LENGTH_SHORT);
                        t.show();
                        intent.putExtra("just_logged", 1);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        toast = Toast.makeText(AddPhoneActivity.this, loginResp.getErr().getMsg(), Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(AddPhoneActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // makeText is a static method, so this builds a new toast and does not use the
                // toast field created in onCreate.
                toast.makeText(AddPhoneActivity.this, "Data is null", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
