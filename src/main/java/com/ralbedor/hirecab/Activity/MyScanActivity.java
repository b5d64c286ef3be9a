/*
 * Launches card.io's CardIOActivity to scan a payment card as soon as this screen resumes, then
 * records the result and closes. onResume calls onScanPress, which starts the scanner for a
 * result. onActivityResult writes the redacted number and expiry to shared preferences, returns
 * the formatted number in the result intent, and sets RESULT_OK only when a card came back.
 */
package com.ralbedor.hirecab.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class MyScanActivity extends Activity {

    /**
     * Passed to startActivityForResult; onActivityResult does not compare requestCode against it.
     */
    private int MY_SCAN_REQUEST_CODE = 100;
    /**
     * Never assigned; onScanPress ignores its parameter, so the null passed from onResume is
     * harmless.
     */
    View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_scan);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // start scanning right away if the camera can read cards, unless a scan has just ended
        if (CardIOActivity.canReadCardWithCamera() && !isFinishing()) {
            onScanPress(v);
        }
    }


    public void onScanPress(View v) {

        // Expiry is required, CVV and postal code are not asked for, manual entry stays allowed,
        // and card.io uses its own theme.
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.suppressManual", false);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);

        // MY_SCAN_REQUEST_CODE is only used within this activity.
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultDisplayStr;
        // Both stay null when the scanner returns no card, for example after back is pressed, and
        // that null later selects RESULT_CANCELED.
        String redactedCardNumber=null, formattedCardNumber=null;
        if (data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

            // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
            redactedCardNumber = ""+scanResult.getRedactedCardNumber();
            formattedCardNumber = ""+scanResult.getFormattedCardNumber();
            resultDisplayStr = redactedCardNumber;
            int month, year;
            month=scanResult.expiryMonth;
            year=scanResult.expiryYear;




            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(CommonConstants.USER_SCAN_CARD_NUMBER, redactedCardNumber);
            // The month is stored unpadded, so 3 becomes "3"; the year keeps only its last two
            // digits.
            editor.putString(CommonConstants.SCAN_CARD_MONTH,String.valueOf(month));
            editor.putString(CommonConstants.SCAN_CARD_YEAR,String.valueOf(year % 100)); // the card screens take two digits
            editor.commit();

            if (scanResult.isExpiryValid()) {
                resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
            }

            if (scanResult.cvv != null) {
                // Never log or display a CVV
                resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
            }

            if (scanResult.postalCode != null) {
                resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
            }
        }

        // The full number goes back to the card screen in the result only, never to preferences.
        Intent returnIntent = new Intent().putExtra(CommonConstants.SCAN_CARD_NUMBER_SERVER, formattedCardNumber);
        // RESULT_OK is set only when a scan result was read; the caller gets the formatted number,
        // or null, in SCAN_CARD_NUMBER_SERVER.
        setResult(redactedCardNumber != null ? RESULT_OK : RESULT_CANCELED, returnIntent);
        finish();


    }
}
