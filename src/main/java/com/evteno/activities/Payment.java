/*
 * Collects a card for the current user and then subscribes to the product. Next runs validateInput
 * and then AddPaymentTask, which reads the card number, expiry month and year, cardholder name and
 * postal code and calls AddCard. Back finishes the screen.
 */
package com.evteno.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.util.Util;

public class Payment extends PPActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pp_payment);
		
		setHeader(R.string.pp_payment);

		findViewById(R.id.pp_next).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(validateInput()){
					new AddPaymentTask().execute();
				}
			}
			
		});

		findViewById(R.id.pp_back).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}	
		});		
	}
	
	private boolean validateInput(){
		String errorMessage = "";
		
		if(errorMessage.length() > 0){
			Util.DoToast(this, errorMessage, Toast.LENGTH_LONG);
			return false;
		}
		
		return true;
	}
	
	
	class AddPaymentTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() 
		{
			showProgress();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String card_number = "" + ((TextView)findViewById(R.id.pp_card_number)).getText();
			// Expiry month and year are sent as the selected spinner texts, not as positions.
			String exp_month = "" + ((Spinner)findViewById(R.id.pp_card_month)).getSelectedItem();
			String exp_year = "" + ((Spinner)findViewById(R.id.pp_card_year)).getSelectedItem();
			String name_on_card = "" + ((TextView)findViewById(R.id.pp_cardholder_name)).getText();
			String postal = "" + ((TextView)findViewById(R.id.pp_zip_postal)).getText();
			
			String error = EvteNo.GetInstance().AddCard(card_number, exp_month, exp_year, name_on_card, postal);
			return error;
		}
		@Override
		protected void onPostExecute(String error) 
		{
			hideProgress();
			// A non-null result is shown as the error; on success the inherited PaymentTask
			// subscribes to the product from this screen's extras and opens the confirmation.
			if(error != null){
				Util.DoToast(Payment.this, error, Toast.LENGTH_LONG);
			}
			else{
				new PaymentTask().execute("");
			}
		}
	}
}
