/*
 * Collects a shipping address, with the first and last name fields prefilled from extras in the
 * starting intent, and starts AddAddressTask when Next passes validation. Back closes the screen.
 */
package com.evteno.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.R;
import com.evteno.android.util.Util;

public class ConfirmAddress extends PPActivity {

	/**
	 * Extra keys that a caller sets to prefill the name fields.
	 */
	public static final String USER_FIRST_NAME = "firstName";
	public static final String USER_LAST_NAME = "lastName";

	private String defaultFirstName;
	private String defaultLastName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_confirm_address);
		setHeader(R.string.pp_address_confirmation);

		Bundle extras = getIntent().getExtras();
		// Extras are null when the screen is started with none. Product ID and names are then null.
		productID = extras == null ? null : extras.getString(PRODUCT_ID);
		defaultFirstName = extras == null ? null : extras.getString(USER_FIRST_NAME);
		((TextView) findViewById(R.id.pp_first_name)).setText(defaultFirstName);
		defaultLastName = extras == null ? null : extras.getString(USER_LAST_NAME);
		((TextView) findViewById(R.id.pp_last_name)).setText(defaultLastName);

		findViewById(R.id.pp_next).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					new AddAddressTask().execute();
				}
			}
		});
		findViewById(R.id.pp_back).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean validateInput() {
		boolean valid = true;

		String errorMessage = "";

		// Any text gathered in errorMessage is shown as a long toast and makes the method return
		// false, which keeps Next from starting the task.
		if (errorMessage.length() > 0) {
			Util.DoToast(this, errorMessage, Toast.LENGTH_LONG);
			valid = false;
		}

		return valid;
	}
}
