/*
 * Shows the result of a purchase: a WebView table of the user's email, account, name and product,
 * plus payment method and next billing date for paid products, and a receipt line with the fee.
 * Close returns CLOSE so that every purchase screen beneath it finishes too. Without a product or
 * a current user it toasts and builds nothing further.
 */
package com.evteno.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.model.User;
import com.evteno.android.util.Util;

import java.util.HashMap;

public class PaymentConfirmation extends PPActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pp_payment_confirmation);
		
		setHeader(R.string.pp_confirmation);

		findViewById(R.id.pp_close).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setResult(CLOSE);
				finish();
			}
		});
		
		if(getProduct() == null){
			Util.DoToast(this, R.string.pp_please_select);
			return;
		}

		User user = EvteNo.GetInstance().getCurrentUser();
		if(user == null){
			Util.DoToast(this, R.string.pp_unknown_user);
			return;
		}
		
		WebView summary = (WebView)findViewById(R.id.pp_payment_table);
		String html = "<table width=\"100%\">";
		// Every value goes through htmlText so characters such as < and & in user data show as
		// text rather than markup.
		html += "<tr><td><b>" + getString(R.string.pp_payment_email) + "</b></td><td align='right'>" + htmlText(user.getEmail()) + "</td></tr>";
		html += "<tr><td><b>" + getString(R.string.pp_payment_account) + "</b></td><td align='right'>" + htmlText(user.getAccountID()) + "</td></tr>";
		html += "<tr><td><b>" + getString(R.string.pp_payment_name) + "</b></td><td align='right'>" + htmlText(user.getName()) + "</td></tr>";
		html += "<tr><td><b>" + getString(R.string.pp_payment_product) + "</b></td><td align='right'>" + htmlText(getProduct().getName()) + "</td></tr>";
		
		if(!getProduct().isFree()){
			HashMap<String, String> paymentMethod = user.getLastPaymentMethod();
			
			HashMap<String, String> subscription = user.getLastSubscription();
			String billingDate = subscription == null ? "n/a" : subscription.get("nextBillingDate");
			
			html += "<tr><td><b>" + getString(R.string.pp_payment_method) + "</b></td><td align='right'>" + htmlText(paymentMethod.get("type")) + " ending in " + htmlText(paymentMethod.get("lastFour")) + "</td></tr>";
			html += "<tr><td><b>" + getString(R.string.pp_payment_bill_date) + "</b></td><td align='right'>" + htmlText(billingDate) + "</td></tr>";
		}
		html += "</table>";
		summary.loadDataWithBaseURL("local", "<html><head></head><body>" + html + "</body></html>", "text/html", "utf-8", null);
		
		TextView receipt = (TextView)findViewById(R.id.pp_payment_receipt);
		// The receipt resource is a format string given the product fee and then 0.0, so its
		// placeholders must fit those two values in that order.
		String receiptText = String.format(getString(R.string.pp_payment_receipt), getProduct().getFee(), 0.0);
		receipt.setText(receiptText);
	}
	
	/**
	 * Turns any value into escaped HTML text for the table; null becomes the text "null" through
	 * String.valueOf, and "A&B" becomes "A&amp;B".
	 */
	private static String htmlText(Object value){
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
