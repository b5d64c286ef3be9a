/*
 * Reuses the payment-choice screen for sign-up and changes only the credit card button. That
 * button opens the card form for a result, and an accepted card moves the rider on to the map.
 * Every other result goes to the parent's handling.
 */
package com.ralbedor.hirecab.Activity;

import android.content.Intent;
import android.view.View;

/**
 * The sign-up step where a new rider adds a way to pay. It is PaymentChangeActivity's screen, and
 * PayPal works the same way; only the credit card button differs: it adds a card and then goes on
 * to the map.
 */
public class AddPaymentActivity extends PaymentChangeActivity {

	private static final int REQUEST_CODE_ADD_CARD = 3;

	@Override
	void InitializeListener() {
		// super sets up all the buttons first, so setting addCreditButton's listener after it
		// replaces the parent's one.
		super.InitializeListener();
		addCreditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AddPaymentActivity.this, AddCreditCardActivity.class);
				startActivityForResult(i, REQUEST_CODE_ADD_CARD);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_ADD_CARD) {
			// AddCreditCardActivity returns RESULT_OK once the server has the card; back gives
			// RESULT_CANCELED and the rider stays here.
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(AddPaymentActivity.this, MapActivity.class));
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
