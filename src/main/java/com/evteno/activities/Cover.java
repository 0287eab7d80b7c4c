/*
 * Shows a cover screen that launches SignIn at once and closes itself when SignIn returns,
 * whatever the result.
 */
package com.evteno.activities;

import android.content.Intent;
import android.os.Bundle;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.util.Util;

public class Cover extends PPActivity {
	public static int SIGN_IN = 111;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_cover);
		Intent i = new Intent(this, SignIn.class);
		i.putExtra(CONTENT_ID, contentID);
		startActivityForResult(i, SIGN_IN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The signed-in toast needs all three conditions: this request code, RESULT_OK and an
		// active login.
		if (requestCode == SIGN_IN && resultCode == RESULT_OK && EvteNo.GetInstance().loggedIn()) {
			Util.DoToast(this, getString(R.string.pp_signed_in));
		}
		this.finish();
	}
}
