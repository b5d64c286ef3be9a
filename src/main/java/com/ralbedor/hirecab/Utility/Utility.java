/*
 * Gathers static helpers that the screens share. It records the display size once measured, checks
 * connectivity and warns the user when there is none, rewrites the server's date-time text into
 * display patterns, and loads each asset font once. The screen size and the font cache are static,
 * so every screen in the process shares them.
 */
package com.ralbedor.hirecab.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared helpers of every screen: screen measuring, the network check, the server's date-time
 * text and the fonts in assets/fonts.
 */
public class Utility {
    // 0 until GetScreenDimensions measures the display.
    public static int screenHeight, screenWidth;
    // Sizes are scaled from this design screen: 1920 high, and a full-width button is 1080 wide.
    public static int benchmarkHeight = 1920, benchmarkWidth = 1080;

    /**
     * Typefaces keyed by file name; a file is read from assets on first use only, and every later
     * call returns the same object.
     */
    static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static void GetScreenDimensions(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The sizes are in pixels of the default display, as this activity's window manager
        // reports them.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * True when the device has a connection; otherwise tells the user so in a dialog and returns
     * false, so the caller sends nothing.
     */
    public static boolean ShowNetworkDialog(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so both a missing network and
        // a not-yet-connected one count as offline.
        if (info != null && info.isConnected())
            return true;
        // The dialog only informs; its OK button has no listener and just dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Please check your network connection and try again.")
                .setPositiveButton("OK", null)
                .show();
        return false;
    }

    // The server sends date-times as "yyyy-MM-dd HH:mm:ss"; text it can't read is shown as it came.
    static String Convert(String dateTime, String pattern) {
        try {
            // Locale.US keeps month names and AM/PM in English whatever the device language is. A
            // new pair of formatters is made on each call, so no formatter object is shared
            // between calls.
            return new SimpleDateFormat(pattern, Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime));
        } catch (ParseException e) {
            // Unparseable text is returned unchanged, so a screen shows the raw value instead of
            // failing.
            return dateTime;
        }
    }

    /** "2026-12-15 09:05:00" gives "Dec 15, 2026". */
    public static String ConvertDate(String dateTime) {
        return Convert(dateTime, "MMM dd, yyyy");
    }

    /** "2026-12-15 09:05:00" gives "09:05 AM". */
    public static String ConvertTime(String dateTime) {
        return Convert(dateTime, "hh:mm a");
    }

    static Typeface Font(Context context, String file) {
        Typeface font = fonts.get(file);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
            fonts.put(file, font);
        }
        return font;
    }

    public static Typeface RobotoBold(Context context) {
        return Font(context, "Roboto-Bold.ttf");
    }

    public static Typeface AllerFont(Context context) {
        return Font(context, "Aller_Bd.ttf");
    }

    public static Typeface AllerFontRegular(Context context) {
        return Font(context, "Aller_Rg.ttf");
    }

    public static Typeface LotoRegular(Context context) {
        return Font(context, "Lato-Regular.ttf");
    }

    public static Typeface LotoSemiBold(Context context) {
        return Font(context, "Lato-Semibold.ttf");
    }

    public static Typeface LotoBold(Context context) {
        return Font(context, "Lato-Bold.ttf");
    }

    public static Typeface CoolveticaRegular(Context context) {
        return Font(context, "Coolvetica-Regular.ttf");
    }

    public static Typeface HelveticaNeueMedium(Context context) {
        return Font(context, "HelveticaNeue-Medium.ttf");
    }

    public static Typeface ABeeZeeRegular(Context context) {
        return Font(context, "ABeeZee-Regular.ttf");
    }
}
