/*
 * Turns an SMS_RECEIVED broadcast into an in-app "sms" broadcast. It rebuilds each PDU into a
 * message, joins the bodies of a multipart text, and sends on the first four-digit code it finds.
 */
package com.ralbedor.hirecab.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes incoming text messages (android.provider.Telephony.SMS_RECEIVED) and hands the 4-digit
 * one-time code in one on to OTPActivity, as the "sms" broadcast with the code as "otp".
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Matches four digits with no digit on either side, so in "Your cab 12345 is 2 minutes away"
     * neither 12345 nor 2 matches.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        String format = intent.getStringExtra("format");
        if (pdus == null)
            return;
        StringBuilder text = new StringBuilder();
        for (Object pdu : pdus) {
            // The format-aware createFromPdu exists from Android M on; older versions use the
            // one-argument form.
            SmsMessage message = format != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, format) : SmsMessage.createFromPdu((byte[]) pdu);
            text.append(message.getMessageBody());
        }
        Matcher code = CODE.matcher(text);
        if (code.find())
            context.sendBroadcast(new Intent("sms").setPackage(context.getPackageName()).putExtra("otp", code.group()));
    }
}
