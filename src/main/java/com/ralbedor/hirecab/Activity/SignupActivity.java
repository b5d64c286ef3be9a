/*
 * Runs a sign-up screen that collects a first name, last name and email, checks each is non-empty,
 * and stores them before moving on to AddPhoneActivity. onCreate inflates the layout and custom
 * action bar, then binds the views, applies fonts, attaches listeners and scales the widgets, in
 * that order. Either next button runs the same validation and save path, writing a login flag of 1
 * and the three strings to private shared preferences before closing this screen. Text watchers
 * restyle each field as the user types and hide its error prompt.
 */
package com.ralbedor.hirecab.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;
import com.ralbedor.hirecab.Utility.Utility;

public class SignupActivity extends Activity {
    Button                  backButton, drawerButton, headerNext;
    TextView                enterFname, enterLname, enterEmail, signupHeader;
    Button                  nextText;
    /**
     * Only used to reach View's static visibility constants; Java resolves those through the type,
     * so this field is never assigned and is still safe to use that way.
     */
    View                    v;
    EditText                fnameText, lnameText, emailText;
    ImageView               lakeImage;
    Toast                   toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_up);

        getActionBar().setCustomView(R.layout.action_bar1);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Initializer must run first: setFontType, InitializeListener and setScreenSize all
        // dereference the view fields it binds, and would throw NullPointerException on unbound
        // fields.
        Initializer();
          setFontType();
        InitializeListener();
        setScreenSize();


        // In the shared action bar layout, this screen hides the drawer button and shows back,
        // header next and the sign-up title.
        drawerButton.setVisibility(v.INVISIBLE);
        backButton.setVisibility(v.VISIBLE);
        headerNext.setVisibility(v.VISIBLE);
        signupHeader.setVisibility(v.VISIBLE);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP|Gravity.LEFT, 0,0);
    }

    /**
     * Binds every view field from the sign_up and action bar layouts; each cast assumes the id
     * names a view of that type.
     */
    void Initializer(){
        backButton       = (Button)findViewById(R.id.back);
        drawerButton     = (Button)findViewById(R.id.drawer_layout1);
        headerNext       = (Button)findViewById(R.id.hnext_button);
        enterFname       = (TextView)findViewById(R.id.enter_fname);
        enterLname       = (TextView)findViewById(R.id.enter_lname);
        enterEmail       = (TextView)findViewById(R.id.enter_email);
        signupHeader     = (TextView)findViewById(R.id.signup_header_text);
        nextText         = (Button)findViewById(R.id.next_text);
        fnameText        = (EditText)findViewById(R.id.fname_text);
        lnameText        = (EditText)findViewById(R.id.lname_text);
        emailText        = (EditText)findViewById(R.id.email_text);

    }
    /**
     * Inputs start in the Loto face here, but the text watchers later switch them to other faces
     * depending on whether they hold text.
     */
    void setFontType() {
        headerNext.setTypeface(Utility.AllerFontRegular(this));
        enterFname.setTypeface(Utility.LotoRegular(this));
        enterLname.setTypeface(Utility.LotoRegular(this));
        enterEmail.setTypeface(Utility.LotoRegular(this));
        nextText.setTypeface(Utility.LotoRegular(this));
        signupHeader.setTypeface(Utility.RobotoBold(this));
        fnameText.setTypeface(Utility.LotoRegular(this));
        lnameText.setTypeface(Utility.LotoRegular(this));
        emailText.setTypeface(Utility.LotoRegular(this));
     }
    void InitializeListener(){
        // Fields are checked in order and only the first empty one is flagged. For example, with a
        // first name entered but last name and email empty, only the last-name prompt appears and
        // focus moves there; email is not checked until last name is filled. Only emptiness is
        // tested, so a single space passes.
        nextText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fnameText.getText().length() == 0) {
                    fnameText.setHintTextColor(getResources().getColor(R.color.red));
                    enterFname.setVisibility(v.VISIBLE);
                    // Collapses any selection to a cursor at its current start (0 in an empty
                    // field) before focusing, so the user types into the flagged field.
                    Selection.setSelection(fnameText.getText(), fnameText.getSelectionStart());
                    fnameText.requestFocus();

                } else if (lnameText.getText().length() == 0) {
                    lnameText.setHintTextColor(getResources().getColor(R.color.red));
                    enterLname.setVisibility(v.VISIBLE);
                    Selection.setSelection(lnameText.getText(), lnameText.getSelectionStart());
                   lnameText.requestFocus();

                } else if (emailText.getText().length() == 0) {
                    emailText.setHintTextColor(getResources().getColor(R.color.red));
                    enterEmail.setVisibility(v.VISIBLE);
                    Selection.setSelection(emailText.getText(), emailText.getSelectionStart());
                    emailText.requestFocus();

                } else {
                     // MODE_PRIVATE keeps the file readable only by this app; other screens read
                     // these keys via the same CommonConstants names.
                     SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
                     SharedPreferences.Editor editor = sharedPref.edit();
                     // The value 1 is what this screen writes to mark the user as logged in.
                     editor.putInt(CommonConstants.USER_LOGIN,1);
                     editor.putString(CommonConstants.USER_FIRST_NAME,fnameText.getText().toString());
                     editor.putString(CommonConstants.USER_LAST_NAME,lnameText.getText().toString());
                     editor.putString(CommonConstants.USER_EMAIL_ID,emailText.getText().toString());
                     // commit writes synchronously, so the values are on disk before the next
                     // activity starts and reads them.
                     editor.commit();
                    Intent i = new Intent(SignupActivity.this, AddPhoneActivity.class);
                    startActivity(i);
                    // Finishing removes sign-up from the back stack, so pressing back on the phone
                    // screen does not return here.
                    finish();

                }
            }
        });
        // Repeats the bottom button's validation and save exactly; any change to one path must be
        // copied to the other to keep both buttons consistent.
        headerNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fnameText.getText().length() == 0) {
                    fnameText.setHintTextColor(getResources().getColor(R.color.red));
                    enterFname.setVisibility(v.VISIBLE);
                    Selection.setSelection(fnameText.getText(), fnameText.getSelectionStart());
                    fnameText.requestFocus();

                } else if (lnameText.getText().length() == 0) {
                    lnameText.setHintTextColor(getResources().getColor(R.color.red));
                    enterLname.setVisibility(v.VISIBLE);
                    Selection.setSelection(lnameText.getText(), lnameText.getSelectionStart());
                    lnameText.requestFocus();

                } else if (emailText.getText().length() == 0) {
                    emailText.setHintTextColor(getResources().getColor(R.color.red));
                    enterEmail.setVisibility(v.VISIBLE);
                    Selection.setSelection(emailText.getText(), emailText.getSelectionStart());
                    emailText.requestFocus();

                } else {
                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(CommonConstants.USER_LOGIN,1);
                    editor.putString(CommonConstants.USER_FIRST_NAME,fnameText.getText().toString());
                    editor.putString(CommonConstants.USER_LAST_NAME,lnameText.getText().toString());
                    editor.putString(CommonConstants.USER_EMAIL_ID,emailText.getText().toString());
                    editor.commit();
                    Intent i = new Intent(SignupActivity.this, AddPhoneActivity.class);
                    startActivity(i);
                    finish();

                }
            }
        });

        // onTextChanged fires after every edit, including deletions. It resets the text colour,
        // hides the "enter first name" prompt, and switches between a larger medium face for typed
        // text and a smaller face when empty. Deleting the last character gives length 0, so size
        // drops to 12 and ABeeZee is applied.
        fnameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fnameText.setTextColor(getResources().getColor(R.color.black));
                enterFname.setVisibility(View.GONE);
                if (fnameText.getText().length() > 0) {
                    fnameText.setTextSize(22);
                    fnameText.setTypeface(Utility.HelveticaNeueMedium(SignupActivity.this));
                } else {
                    fnameText.setTextSize(12);
                    fnameText.setTypeface(Utility.ABeeZeeRegular(SignupActivity.this));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same restyling as the first-name watcher, applied to the last-name field and its prompt.
        lnameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lnameText.setTextColor(getResources().getColor(R.color.black));
                enterLname.setVisibility(View.GONE);
                if (lnameText.getText().length() > 0) {
                    lnameText.setTextSize(22);
                    lnameText.setTypeface(Utility.HelveticaNeueMedium(SignupActivity.this));
                } else {
                    lnameText.setTextSize(12);
                    lnameText.setTypeface(Utility.ABeeZeeRegular(SignupActivity.this));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same restyling for the email field; any edit clears the email prompt even if the field
        // becomes empty again.
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailText.setTextColor(getResources().getColor(R.color.black));
                enterEmail.setVisibility(View.GONE);
                if (emailText.getText().length() > 0) {
                    emailText.setTextSize(22);
                    emailText.setTypeface(Utility.HelveticaNeueMedium(SignupActivity.this));
                } else {
                    emailText.setTextSize(12);
                    emailText.setTypeface(Utility.ABeeZeeRegular(SignupActivity.this));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Closes this screen without saving anything typed; nothing is written to preferences on
        // this path.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });



    }
    /**
     * Sizes widgets as fractions of a benchmark screen so proportions match across devices.
     * Dimensions live in static Utility fields shared by all activities.
     */
    void setScreenSize() {
        // A cached height of 0 means no screen has measured yet, so measurement happens once and
        // later screens reuse it.
        if (Utility.screenHeight == 0)
            Utility.GetScreenDimensions(this);

        // These casts require each widget's parent to be a RelativeLayout; a different parent in
        // the layout file would throw ClassCastException here.
        RelativeLayout.LayoutParams fnameParam = (RelativeLayout.LayoutParams) fnameText.getLayoutParams();
        RelativeLayout.LayoutParams lnameParam = (RelativeLayout.LayoutParams) lnameText.getLayoutParams();
        RelativeLayout.LayoutParams emailParam = (RelativeLayout.LayoutParams) emailText.getLayoutParams();
        RelativeLayout.LayoutParams nextParam  = (RelativeLayout.LayoutParams) nextText.getLayoutParams();
        RelativeLayout.LayoutParams backParam  = (RelativeLayout.LayoutParams) backButton.getLayoutParams();

        // Integer math multiplies before dividing to avoid truncating the ratio to 0. For example,
        // with a 1280 px screen height and a benchmark height of 1920, 1280 * 126 / 1920 = 84 px.
        fnameParam.height = Utility.screenHeight * 126 / Utility.benchmarkHeight;
        fnameParam.width  = Utility.screenWidth  * 914 / Utility.benchmarkWidth;
        // Reassigning the params makes the view request a new layout with the changed size.
        fnameText.setLayoutParams(fnameParam);

        lnameParam.height = Utility.screenHeight * 126 / Utility.benchmarkHeight;
        lnameParam.width  = Utility.screenWidth  * 914 / Utility.benchmarkWidth;
        lnameText.setLayoutParams(lnameParam);


        emailParam.height = Utility.screenHeight * 126 / Utility.benchmarkHeight;
        emailParam.width  = Utility.screenWidth  * 914 / Utility.benchmarkWidth;
        emailText.setLayoutParams(emailParam);

        // The next button's width uses 1080 benchmark units, wider than the 914 used for the text
        // fields.
        nextParam.height = Utility.screenHeight * 175 / Utility.benchmarkHeight;
        nextParam.width  = Utility.screenWidth  * 1080 / Utility.benchmarkWidth;
        nextText.setLayoutParams(nextParam);

        // The back button gets its own small box of 70 by 77 benchmark units, scaled the same way.
        backParam.height = Utility.screenHeight * 70 / Utility.benchmarkHeight;
        backParam.width  = Utility.screenWidth  * 77 / Utility.benchmarkWidth;
        backButton.setLayoutParams(backParam);

    }
}
