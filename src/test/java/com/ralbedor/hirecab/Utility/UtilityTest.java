/*
 * Checks two behaviours of Utility: live grouping of the card number field in
 * AddCreditCardActivity, and the date and time text made from server timestamps.
 */
package com.ralbedor.hirecab.Utility;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.ralbedor.hirecab.Activity.AddCreditCardActivity;
import com.ralbedor.hirecab.AppTest;
import com.ralbedor.hirecab.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilityTest extends AppTest {
    @Test
    public void cardNumberIsGroupedInFoursUpTo16Digits() throws Exception {
        logIn();
        AddCreditCardActivity screen = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        EditText card = (EditText) screen.findViewById(R.id.credit_card);
        // Saving with no number shows the enter_credit prompt; typing then hides it.
        screen.findViewById(R.id.save_text).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.enter_credit).getVisibility());
        // Typed one digit at a time, "12345" becomes "1234 5".
        for (char c : "12345".toCharArray())
            card.append("" + c);
        assertEquals("1234 5", card.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.enter_credit).getVisibility());
        assertFalse(screen.findViewById(R.id.month_text).hasFocus());
        // 18 digits in all are given, but only the first 16 are kept, grouped in fours, and the
        // focus moves on to the month field.
        card.append("6789012345678");
        assertEquals("1234 5678 9012 3456", card.getText().toString());
        assertTrue(screen.findViewById(R.id.month_text).hasFocus());
        // Deleting the 5 at index 5, just after the space, regroups the digits after it.
        card.getText().delete(5, 6);
        assertEquals("1234 6789 0123 456", card.getText().toString());
    }

    @Test
    public void serverTimeStampIsShownAsDateAndTime() {
        // From "yyyy-MM-dd HH:mm:ss": 18:10 becomes 06:10 PM, and in 12-hour form the hour is
        // zero-padded, as 09:05 AM shows.
        assertEquals("Nov 20, 2026", Utility.ConvertDate("2026-11-20 18:10:00"));
        assertEquals("06:10 PM", Utility.ConvertTime("2026-11-20 18:10:00"));
        assertEquals("09:05 AM", Utility.ConvertTime("2026-12-05 09:05:00"));
    }
}
