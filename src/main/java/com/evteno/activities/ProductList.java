/*
 * Lists purchase plans as rows that each have a radio button, a name and a price, and lets the
 * user pick one and continue to the address or payment step or open its details. Products are
 * shown at once when the EvteNo singleton already has them, and otherwise are fetched in the
 * background first. The selected index is shared by the adapter and selectProduct, so the rows act
 * as one single-choice group.
 */
package com.evteno.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.model.Product;
import com.evteno.android.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ProductList extends PPActivity
{
	ArrayList<Product> products;
	/**
	 * Position of the chosen row in products; -1 means nothing is chosen.
	 */
	int selected = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_product_list);
		setHeader(R.string.pp_plan_options);
		if (EvteNo.GetInstance().hasProducts())
		{
			displayProducts();
		}
		else
		{
			new ProductListTask().execute("");
		}
	}

	private void displayProducts()
	{
		// Called only once products are available, either from the start or after ProductListTask
		// succeeds.
		products = getBorder().getProducts();
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(new ProductAdapter());

		View back = findViewById(R.id.pp_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		View next = findViewById(R.id.pp_next);
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// Next does nothing but show a toast until a row is chosen.
				if (selected < 0)
				{
					Util.DoToast(ProductList.this, R.string.pp_please_select);
				}
				else
				{
					goToAddressOrPaymentFor(products.get(selected));
				}
			}
		});
	}

	/**
	 * Runs a manual radio group: it unchecks the previous row's button if that row is on screen,
	 * then records the new position. Example: with row 10 first visible and row 12 selected, the
	 * child index is 2. A previous row that is scrolled off has no view, and getView fixes its
	 * check mark when the row is bound again.
	 */
	private void selectProduct(int position)
	{
		ListView lv = (ListView) findViewById(android.R.id.list);
		// Child views exist only for the visible rows, counted from the first visible one.
		View v = lv.getChildAt(selected - lv.getFirstVisiblePosition());
		if (selected >= 0 && v != null)
		{
			((RadioButton) v.findViewById(R.id.pp_product_button)).setChecked(false);
		}
		selected = position;

	}

	private class ProductAdapter extends ArrayAdapter<Product>
	{
		public ProductAdapter()
		{
			super(ProductList.this, R.layout.pp_product_list_row, products);
		}


		/**
		 * Rows are recycled, so the check state is always set again from selected; otherwise a
		 * reused view would keep an old check mark.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			View v = convertView;
			if (v == null)
			{
				v = getLayoutInflater().inflate(R.layout.pp_product_list_row, null);
			}
			Product product = products.get(position);
			TextView tv = (TextView) v.findViewById(R.id.pp_product_name);
			tv.setText(Html.fromHtml(product.getName()));
			TextView tv1 = (TextView) v.findViewById(R.id.pp_product_price);
			NumberFormat formatter = NumberFormat.getCurrencyInstance();
			tv1.setText(formatter.format(product.getFee()));

			RadioButton rb = (RadioButton) v.findViewById(R.id.pp_product_button);
			rb.setChecked(position == selected);
			// The listener captures this row's position for selectProduct.
			rb.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					selectProduct(position);
				}
			});

			View link = v.findViewById(R.id.pp_product_link);
			link.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the details screen with the content id and this row's product id.
					Intent i = new Intent(ProductList.this, ProductDetails.class);
					i.putExtra(CONTENT_ID, contentID);
					i.putExtra(PRODUCT_ID, product.getID());
					startActivityForResult(i, 0);
				}
			});

			return v;
		}

	}

	/**
	 * getProductList returns null on success or an error text, which is shown as a long toast; a
	 * progress indicator covers the fetch.
	 */
	public class ProductListTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			showProgress();
		}

		@Override
		protected String doInBackground(String... params)
		{
			return EvteNo.GetInstance().getProductList();
		}

		@Override
		protected void onPostExecute(String error)
		{
			hideProgress();
			if (error == null) displayProducts();
			else
			{
				Util.DoToast(ProductList.this, error, Toast.LENGTH_LONG);
			}
		}
	}

}
