/*
 * Sign-in screen. It checks the email and password locally, authenticates in the background and
 * finishes with RESULT_OK on success or shows an error dialog. Other buttons cancel, open the plan
 * list or open forgot-password.
 */
package com.evteno.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.util.Util;

public class SignIn extends PPActivity
{
	/**
	 * Request code used for plan options is SEE_OPTIONS; SIGN_IN is a public code for callers.
	 */
	public static int SIGN_IN = 111;
	public static int SEE_OPTIONS = 222;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_sign_in);
		setHeader(R.string.pp_sign_in);

		// Pans the window so the soft keyboard does not cover the input fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		View no = findViewById(R.id.pp_no_thanks);
		no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		View options = findViewById(R.id.pp_see_options);
		options.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(SignIn.this, ProductList.class);
				i.putExtra(CONTENT_ID, contentID);
				startActivityForResult(i, SEE_OPTIONS);
			}
		});

		View back = findViewById(R.id.pp_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		View signin = findViewById(R.id.pp_sign_in);
		signin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (validateInput())
				{
					TextView tvEmail = (TextView) findViewById(R.id.pp_email);
					TextView tvPassword = (TextView) findViewById(R.id.pp_password);
					// Concatenating with "" turns the CharSequence into a String; the task expects
					// email first, then password.
					new AuthenticateTask().execute("" + tvEmail.getText(), "" + tvPassword.getText());
				}
			}
		});

		View fp = findViewById(R.id.pp_forgot_password);
		fp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(SignIn.this, ForgotPassword.class);
				i.putExtra(CONTENT_ID, contentID);
				startActivity(i);
			}
		});
	}

	/**
	 * The id is ignored, so every managed dialog, including DIALOG_ERROR, shows the
	 * unrecognized-credentials message; the Activity keeps the dialog once it has been created.
	 */
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.pp_unrecognized)).setCancelable(false).setTitle("Error")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.pp_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		return builder.create();
	}

	private boolean validateInput()
	{
		String errorMessage = "";
		TextView tvEmail = (TextView) findViewById(R.id.pp_email);
		String email = "" + tvEmail.getText();
		if (email.length() < 7) errorMessage += getString(R.string.pp_email_too_short) + "\n\n";
		if (email.length() > 75) errorMessage += getString(R.string.pp_email_too_long) + "\n\n";
		if (!email.matches("[_A-Za-z0-9\\.+-]+@.+\\.[A-Za-z]+")) errorMessage += getString(R.string.pp_invalid_email) + "\n\n";

		TextView tvPassword = (TextView) findViewById(R.id.pp_password);
		String password = "" + tvPassword.getText();
		if (password.length() < 6) errorMessage += getString(R.string.pp_password_too_short) + "\n\n";
		if (password.length() > 20) errorMessage += getString(R.string.pp_password_too_long) + "\n\n";
		if (!password.matches("[_A-Za-z0-9;,!@#%\\&\\$\\*\\(\\)\\-\\|\\+\\.]+")) errorMessage += getString(R.string.pp_invalid_password)
				+ "\n\n";
		if (errorMessage.length() > 0)
		{
			Util.DoToast(SignIn.this, errorMessage, Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}

	public class AuthenticateTask extends AsyncTask<String, Integer, String>
	{
		protected void onPreExecute()
		{
			showProgress();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String email = params[0];
			String password = params[1];
			return EvteNo.GetInstance().authenticate(email, password);
		}

		protected void onPostExecute(String error)
		{
			hideProgress();
			// A null result means authentication succeeded; any text means it failed.
			if (error == null)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
			else
			{
				showDialog(DIALOG_ERROR);
			}
		}

	}

}
