/*
 * Base class for the purchase screens, holding the content and product IDs from the launch extras
 * and the routing between screens. goToAddressOrPaymentFor and the two tasks choose the next
 * screen from the logged-in user and the product. Each screen is started for a result so that a
 * CLOSE result unwinds the whole chain. AddAddressTask and PaymentTask read the subclass's layout
 * or the productID field, and PaymentTask opens the confirmation once the subscription succeeds.
 */
package com.evteno.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.activities.PPAbstractActivity;
import com.evteno.android.model.Border;
import com.evteno.android.model.Product;
import com.evteno.android.model.User;
import com.evteno.android.model.Zone;
import com.evteno.android.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public abstract class PPActivity extends PPAbstractActivity {
	
	/**
	 * Result code that closes every screen of the flow; see onActivityResult.
	 */
	public static int CLOSE = -999;
	public static final int DIALOG_ERROR = -111;
	
	/**
	 * Both stay null when the activity was started without extras; they are passed on to each next
	 * screen.
	 */
	protected String contentID;
	protected String productID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		contentID = extras == null ? null : extras.getString(CONTENT_ID);
		productID = extras == null ? null : extras.getString(PRODUCT_ID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each screen is started with startActivityForResult, so when one finishes with CLOSE its
		// parent sets CLOSE too and finishes, collapsing the chain down to whatever started the
		// first of them; any other result leaves this screen open.
		if(resultCode == CLOSE){
			setResult(CLOSE);
			finish();
		}
	}
	
	void setHeader(int resId){
		setHeader(getString(resId));
	}
	
	void setHeader(String text){
		TextView tv = (TextView)findViewById(R.id.header_title);
		if(tv != null){
			tv.setText(text);
		}
		
		Border border = getBorder();
		ImageView headerLogo = (ImageView)findViewById(R.id.header_logo);
		if(border != null && headerLogo != null){
			// The logo is fetched from its URL on a background thread and set on the UI thread. Any
			// failure goes to Util.HandleError and leaves the logo view unchanged.
			new Thread(new Runnable(){ public void run(){
			try{
				URL url = new URL(border.getLogoURL());
				Bitmap bitmap = BitmapFactory.decodeStream((InputStream)url.getContent());
				runOnUiThread(new Runnable(){ public void run(){ headerLogo.setImageBitmap(bitmap); }});
			}
			catch(Exception ex){
				Util.HandleError(ex, "Setting logo image to " + border.getLogoURL());
			}
			}}).start();
		}
	}
	
	public void showProgress(){
		// The progress view is optional; layouts without one make this and hideProgress do
		// nothing.
		View progress = findViewById(R.id.progress);
		if(progress != null){
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideProgress(){
		View progress = findViewById(R.id.progress);
		if(progress != null){
			progress.setVisibility(View.GONE);
		}
	}
	
	public boolean borderExists()
	{
		return EvteNo.GetInstance().hasActiveBorder();
	}
	
	public Border getBorder(){
		return EvteNo.GetInstance().getActiveBorder();
	}
	
	/**
	 * Finds the product whose ID matches productID, ignoring case, among the active border's
	 * products; returns null when no ID was given or none matches. With an ID set it needs an
	 * active border.
	 */
	public Product getProduct(){
		if(productID != null){
			ArrayList<Product> products = getBorder().getProducts();
			for(Product p : products){
				if(productID.equalsIgnoreCase(p.getID())) return p;
			}
		}
		return null;
	}
	
	public Zone getZone(){
		String zoneID = EvteNo.GetInstance().getActiveZoneID();
		return Zone.WithID(zoneID);
	}
	
	/**
	 * No logged-in user goes to account creation; a PSC product goes to address choice or entry; a
	 * free product is subscribed at once through PaymentTask; anything else goes to payment choice
	 * or entry, depending on saved methods. The PSC test comes first, so a free PSC product still
	 * passes through the address screens.
	 */
	public void goToAddressOrPaymentFor(Product product){
		User user = null;
		if(EvteNo.GetInstance().loggedIn()){
			user = EvteNo.GetInstance().getCurrentUser();
		}
		
		Intent i;
		if(user == null){
			i = new Intent(this, CreateAccount.class);
		}
		else if(product != null && product.isPSC()){
			i = new Intent(this, user.hasAddresses() ? ChooseAddress.class : ConfirmAddress.class);
		}
		else if(product != null && product.isFree()){
			// PaymentTask subscribes whatever productID holds, so the chosen product's ID is
			// stored first.
			productID = product.getID();
			new PaymentTask().execute("");
			return;
		}
		else{
			i = new Intent(this, user.hasPaymentMethods() ? ChoosePayment.class : Payment.class);
		}
		
		i.putExtra(CONTENT_ID, contentID);
		i.putExtra(PRODUCT_ID, product == null ? null : product.getID());
		
		startActivityForResult(i, 0);
	}
	
	class AddAddressTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() 
		{
			showProgress();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String first = "" + ((TextView)findViewById(R.id.pp_first_name)).getText();
			String last = "" + ((TextView)findViewById(R.id.pp_last_name)).getText();
			String company = "" + ((TextView)findViewById(R.id.pp_company_name)).getText();
			String address = "" + ((TextView)findViewById(R.id.pp_address)).getText();
			String city = "" + ((TextView)findViewById(R.id.pp_city)).getText();
			String state = "" + ((Spinner)findViewById(R.id.pp_state_province)).getSelectedItem();
			String postal = "" + ((TextView)findViewById(R.id.pp_zip_postal)).getText();
			
			// Country codes are picked by spinner position, so pp_country_codes must list codes in
			// the same order as the country spinner.
			int selectedCountry = ((Spinner)findViewById(R.id.pp_country)).getSelectedItemPosition();
			String country = getResources().getStringArray(R.array.pp_country_codes)[selectedCountry];
			
			String error = EvteNo.GetInstance().AddPrintAddress(first, last, company, address, city, state, postal, country);
			
			return error;
		}
		@Override
		protected void onPostExecute(String error) 
		{
			hideProgress();
			// On success this repeats the routing of goToAddressOrPaymentFor minus the address
			// step: account creation if nobody is logged in, direct subscription for a free
			// product, else a payment screen.
			if(error == null){
				User user = null;
				if(EvteNo.GetInstance().loggedIn()){
					user = EvteNo.GetInstance().getCurrentUser();
				}
				
				if(user == null){
					startActivityForResult(new Intent(PPActivity.this, CreateAccount.class), 0);
					return;
				}
				
				if(getProduct().isFree()){
					new PaymentTask().execute("");
				}
				else{
					Intent i = new Intent(PPActivity.this, user.hasPaymentMethods() ? ChoosePayment.class : Payment.class);
					i.putExtra(CONTENT_ID, contentID);
					i.putExtra(PRODUCT_ID, productID);
					startActivityForResult(i, 0);
				}
			}
			else{
				Util.DoToast(PPActivity.this, error, Toast.LENGTH_LONG);
			}
		}
	}
	
	class PaymentTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() 
		{
			showProgress();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String error = EvteNo.GetInstance().subscribe(productID);
			return error;
		}
		@Override
		protected void onPostExecute(String error) 
		{
			hideProgress();
			// On success the confirmation opens for the same content and product, started for a
			// result so its close button can unwind this screen.
			if(error != null){
				Util.DoToast(PPActivity.this, error, Toast.LENGTH_LONG);
			}
			else{
				Intent i = new Intent(PPActivity.this, PaymentConfirmation.class);
				i.putExtra(CONTENT_ID, contentID);
				i.putExtra(PRODUCT_ID, productID);
				startActivityForResult(i, 0);
			}
		}
	}
}
