/*
 * Shows the reset-password screen: submit checks the entered email and, only if it is valid, opens
 * the account site's forgot-password page in a browser, while back finishes the screen. The email
 * is only validated here and is not passed to the page.
 */
package com.evteno.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.R;
import com.evteno.android.util.Util;

public class ForgotPassword extends PPActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pp_forgot_password);
		
		setHeader(R.string.pp_reset_password);

		findViewById(R.id.pp_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.pp_submit).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(validateInput()){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.newsportal.example/forgotPassword.html"));
					startActivity(i);
				}
			}			
		});
	}
	
	private boolean validateInput(){
		String errorMessage = "";

		TextView tv = (TextView)findViewById(R.id.pp_email);
		
		String text = "" + tv.getText();
		if(text.length() < 7) errorMessage += getString(R.string.pp_email_too_short) + "\n\n";
		if(text.length() > 75) errorMessage += getString(R.string.pp_email_too_long) + "\n\n";
		if(!text.matches("[_A-Za-z0-9\\.+-]+@.+\\.[A-Za-z]+")) errorMessage += getString(R.string.pp_invalid_email) + "\n\n";
		
		if(errorMessage.length() > 0){
			Util.DoToast(this, errorMessage, Toast.LENGTH_LONG);
			return false;
		}
		
		return true;
	}
}
