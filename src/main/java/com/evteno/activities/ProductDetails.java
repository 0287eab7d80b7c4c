/*
 * Shows one product, found by the inherited productID in the border's product list, with its name,
 * currency-formatted fee and HTML description. The purchase button passes it on to the address or
 * payment step.
 */
package com.evteno.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.next.R;
import com.evteno.android.model.Product;
import com.evteno.android.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ProductDetails extends PPActivity
{

	private Product product;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_product_details);
		setHeader(R.string.pp_product_details);
		// Ids match case-insensitively, and the loop does not stop early, so with duplicate ids
		// the last match wins.
		if (productID != null)
		{
			ArrayList<Product> products = getBorder().getProducts();
			for (Product p : products)
			{
				if (productID.equalsIgnoreCase(p.getID()))
				{
					product = p;
				}
			}
		}

		// With no id or no match, the user is told to select a product and the screen closes
		// before any view is wired.
		if (product == null)
		{
			Util.DoToast(this, R.string.pp_please_select);
			finish();
		}
		else
		{
			TextView tv = (TextView) findViewById(R.id.pp_product_summary);
			// The currency and its format come from the device's default locale.
			NumberFormat formatter = NumberFormat.getCurrencyInstance();
			tv.setText(product.getName() + "   " + formatter.format(product.getFee()));
			
			TextView tv1 = (TextView) findViewById(R.id.pp_product_details);
			tv1.setText(Html.fromHtml(product.getDescription()));

			View back = findViewById(R.id.pp_back);
			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			View purchase = findViewById(R.id.pp_purchase);
			purchase.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goToAddressOrPaymentFor(product);
				}
			});
		}
	}

}
