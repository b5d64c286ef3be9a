/*
 * Formats a card number field as the user types. After every edit, afterTextChanged hides the
 * owning screen's error label and regroups the digits; at 16 digits it moves focus to the month
 * field. The context must be the screen that type names, since it is cast to that screen to reach
 * its fields.
 */
package com.ralbedor.hirecab.Utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ralbedor.hirecab.Activity.AddCreditCardActivity;
import com.ralbedor.hirecab.Activity.EditCreditActivity;

/**
 * Keeps a card number field as groups of four ("1234 5678 9012 3456"), at most 16 digits. Type 1
 * is AddCreditCardActivity's field and type 2 EditCreditActivity's: typing hides that screen's
 * card error label, and a whole number moves on to its month field.
 */
public class NumberTextWatcherForThousand implements TextWatcher {
    Context context;
    EditText editText;
    int type;

    public NumberTextWatcherForThousand(Context context, EditText editText, int type) {
        this.context = context;
        this.editText = editText;
        this.type = type;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (type == 1)
            ((AddCreditCardActivity) context).enterCredit.setVisibility(View.GONE);
        else
            ((EditCreditActivity) context).enterCredit.setVisibility(View.GONE);

        // Spaces are stripped and the text is cut to 16 digits before regrouping, so a pasted
        // 20-digit number keeps only its first 16.
        String number = s.toString().replace(" ", "");
        if (number.length() > 16)
            number = number.substring(0, 16);
        StringBuilder grouped = new StringBuilder();
        // A space goes before every fourth digit after the first group, so "12345" becomes "1234
        // 5".
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 4 == 0)
                grouped.append(' ');
            grouped.append(number.charAt(i));
        }
        // Only text that differs is rewritten, and the cursor is then put back at the end.
        if (!grouped.toString().equals(s.toString())) {
            // Set without this watcher, so the grouped text doesn't come back through it.
            editText.removeTextChangedListener(this);
            editText.setText(grouped);
            editText.setSelection(grouped.length());
            editText.addTextChangedListener(this);
        }
        if (number.length() == 16) {
            if (type == 1)
                ((AddCreditCardActivity) context).monthText.requestFocus();
            else
                ((EditCreditActivity) context).monthText.requestFocus();
        }
    }
}
