/*
 * Runs the account-creation screen: it fills a security-question spinner, checks the form locally,
 * then registers the user in the background. Next calls validateInput and, only if it passes,
 * starts CreateAccountTask. That task reads the fields, calls EvteNo.CreateAccount and on success
 * hands the product from the launch extras to goToAddressOrPaymentFor in PPActivity. Back finishes
 * the screen, and the two links open the terms and privacy pages in a browser. The spinner's first
 * entry doubles as a prompt, and both validateInput and the task rely on the list's order.
 */
package com.evteno.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.model.Border;
import com.evteno.android.util.Settings;
import com.evteno.android.util.Util;

public class CreateAccount extends PPActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pp_create_account);
		
		setHeader(R.string.pp_account_creation);
		
		findViewById(R.id.pp_next).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(validateInput()){
					new CreateAccountTask().execute();
				}
			}
		});
		
		findViewById(R.id.pp_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		findViewById(R.id.pp_terms_link).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsportal.example/readers/terms"));
				startActivity(i);
			}
			
		});
		
		findViewById(R.id.pp_opt_in_link).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsportal.example/readers/privacy"));
				startActivity(i);
			}
			
		});
		
		// Questions come from the active border when there is one, else from the default setting;
		// the array needs at least one entry, since index 0 is read and overwritten below.
		final String[] questions;
		
		if(getBorder() != null){
			questions = getBorder().getSecurityQuestions();
		}
		else{
			questions = Border.GetSecurityQuestionsFrom(Settings.GetDefaultSecurityQuestions());
		}
		
		final String firstQuestion = questions[0];
		
		// The first entry shows a prompt until the user picks a question
		questions[0] = getString(R.string.pp_security_question);
		
		Spinner questionSpinner = (Spinner)findViewById(R.id.pp_security_question);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
		        android.R.layout.simple_spinner_item, questions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		questionSpinner.setAdapter(adapter);
		
		// questions is the same array the adapter was built from, so writing to it changes what
		// the spinner offers.
		questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			// Once restored, index 0 shows the real first question, so choosing it later passes
			// the prompt check in validateInput.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner also reports its first layout as a selection of the prompt.
				if (position != 0) questions[0] = firstQuestion; // restore the real first question behind the prompt
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	/**
	 * Checks the form in three stages and toasts the errors of the first failing stage, joined by
	 * blank lines: email and password, then question and answer, then the terms box. A stage is
	 * checked only when every earlier one passed, so a bad email and a short answer are never
	 * reported in the same toast.
	 */
	private boolean validateInput(){
		String errorMessage = "";
		
		TextView tvEmail = (TextView)findViewById(R.id.pp_email);
		
		String email = "" + tvEmail.getText();
		if(email.length() < 7) errorMessage += getString(R.string.pp_email_too_short) + "\n\n";
		if(email.length() > 75) errorMessage += getString(R.string.pp_email_too_long) + "\n\n";
		if(!email.matches("[_A-Za-z0-9\\.+-]+@.+\\.[A-Za-z]+")) errorMessage += getString(R.string.pp_invalid_email) + "\n\n";
		
		TextView tvPassword = (TextView)findViewById(R.id.pp_password);
		String password = "" + tvPassword.getText();
		// Password must be 6 to 20 characters, all from letters, digits and the listed symbols;
		// "pass word" fails because of the space.
		if(password.length() < 6) errorMessage += getString(R.string.pp_password_too_short) + "\n\n";
		if(password.length() > 20) errorMessage += getString(R.string.pp_password_too_long) + "\n\n";
		if(!password.matches("[_A-Za-z0-9;,!@#%\\&\\$\\*\\(\\)\\-\\|\\+\\.]+"))	errorMessage += getString(R.string.pp_invalid_password) + "\n\n";
		
		if(errorMessage.length() > 0){
			Util.DoToast(this, errorMessage, Toast.LENGTH_LONG);
			return false;
		}
		
		String question = "" + ((Spinner)findViewById(R.id.pp_security_question)).getSelectedItem();
		// Still showing the prompt text means no question was picked.
		if(getString(R.string.pp_security_question).equals(question)) errorMessage += getString(R.string.pp_invalid_security_question) + "\n\n";
		
		String answer = "" + ((TextView)findViewById(R.id.pp_security_answer)).getText();
		if(answer.length() < 4) errorMessage += getString(R.string.pp_invalid_security_answer) + "\n\n";
		
		if(errorMessage.length() > 0){
			Util.DoToast(this, errorMessage, Toast.LENGTH_LONG);
			return false;
		}
		
		CheckBox toc = (CheckBox)findViewById(R.id.pp_terms_and_conditions);
		if(!toc.isChecked()) errorMessage += getString(R.string.pp_terms_not_checked);
		
		if(errorMessage.length() > 0){
			Util.DoToast(this, errorMessage, Toast.LENGTH_LONG);
			return false;
		}
		
		return true;
	}
	
	class CreateAccountTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() 
		{
			showProgress();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Collects the form values; the question is sent as its 1-based spinner position, so
			// the third entry (position 2) becomes "3", and the opt-in as "true" or "false".
			String first = "" + ((TextView)findViewById(R.id.pp_first_name)).getText();
			String last = "" + ((TextView)findViewById(R.id.pp_last_name)).getText();
			String email = "" + ((TextView)findViewById(R.id.pp_email)).getText();
			String password = "" + ((TextView)findViewById(R.id.pp_password)).getText();
			int selectedQuestionIndex = ((Spinner)findViewById(R.id.pp_security_question)).getSelectedItemPosition();
			String questionID = "" + (selectedQuestionIndex + 1);
			String answer = "" + ((TextView)findViewById(R.id.pp_security_answer)).getText();
			String optIn = "" + ((CheckBox)findViewById(R.id.pp_marketing_opt_in)).isChecked();
			
			String error = EvteNo.GetInstance().CreateAccount(first, last, email, password, questionID, answer, optIn);
			
			return error;
		}
		@Override
		protected void onPostExecute(String error) 
		{
			hideProgress();
			// A null result counts as success; any other value is shown as the error text.
			if(error == null){
				// getProduct looks up the product ID from this screen's extras, and
				// goToAddressOrPaymentFor then picks the next screen from the current user and
				// that product.
				goToAddressOrPaymentFor(getProduct());
			}
			else{
				Util.DoToast(CreateAccount.this, error, Toast.LENGTH_LONG);
			}
		}
	}
}
