/*
 * Lets the user pick a saved shipping address or a new one. The rows come from the user's address
 * maps through AddressAdapter. One int, selected, holds the choice and is shared by the row
 * radios, the separate new-address button and the Next handler: -1 means none, 0 to count-1 is a
 * saved address, and the list's row count means a new address. Next goes to ConfirmAddress for a
 * new address, to CreateAccount when no one is logged in, straight to the payment task for a free
 * product, and to a payment screen otherwise.
 */
package com.evteno.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvarix.next.R;
import com.evteno.android.EvteNo;
import com.evteno.android.model.User;
import com.evteno.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseAddress extends PPActivity {

    private int selected = -1;

	ArrayList<HashMap<String, String>> addresses;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_choose_address);

        User user = EvteNo.GetInstance().getCurrentUser();

        setHeader(user == null ? R.string.pp_no_user_info : R.string.pp_choose_address);
     
        // This must be set before the adapter is built at the end of onCreate, because the
        // adapter's constructor passes this list to ArrayAdapter; with no user the list is empty.
        addresses  = user == null ? new ArrayList<HashMap<String, String>>() : user.getAddresses();

        findViewById(R.id.pp_back).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pp_next).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                if (selected < 0) {
                    Util.DoToast(ChooseAddress.this, R.string.pp_please_select);
                } else {
                    ListView lv = (ListView) findViewById(android.R.id.list);
                    if (selected == lv.getCount()) { // New address was selected
                        Intent i = new Intent(ChooseAddress.this, ConfirmAddress.class);
                        i.putExtra(CONTENT_ID, contentID);
                        i.putExtra(PRODUCT_ID, productID);
                        startActivityForResult(i, 0);
                    } else {
                    	// The user is read again here and counts only when logged in, so a missing
                    	// session sends the user to CreateAccount instead.
                    	User user = EvteNo.GetInstance().loggedIn() ? EvteNo.GetInstance().getCurrentUser() : null;
                    	if (user == null) { // Present user with a sign up page and use that 
                    		
                    		startActivityForResult(new Intent(ChooseAddress.this, CreateAccount.class), 0);
                    		return;
                    	} 
                    	
                    	if (getProduct().isFree()) {
                    		 new PaymentTask().execute("");
                    	} else {
                    		// A user with saved payment methods picks one on ChoosePayment;
                    		// otherwise a new method is entered on the Payment screen.
                    		Intent i = new Intent(ChooseAddress.this, user.hasPaymentMethods() ? ChoosePayment.class : Payment.class);
                            i.putExtra(CONTENT_ID, contentID);
                            i.putExtra(PRODUCT_ID, productID);
                            startActivityForResult(i, 0);
                    	}
                        
                    }
                }
            }
        });
        findViewById(R.id.pp_new_address_button).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                ListView lv = (ListView) findViewById(android.R.id.list);
                // Passing the row count selects the new-address choice.
                selectAddress(lv.getCount());
            }
        });
        
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(new AddressAdapter());
    }

    private void selectAddress(int position) {
        ListView lv = (ListView) findViewById(android.R.id.list);
        // Unchecks the previously chosen radio before recording the new choice; the radio that was
        // clicked checks itself.
        if (selected >= 0 && selected < lv.getCount()) {
            // Child views exist only for the visible rows, counted from the first visible one.
            View v = lv.getChildAt(selected - lv.getFirstVisiblePosition());
            // A row scrolled out of view has no child view here and is skipped; getView restores
            // its state from selected when the row is shown again.
            if (v != null) ((RadioButton) v.findViewById(R.id.pp_address_button)).setChecked(false);
        } else if (selected == lv.getCount()) {
            RadioButton rb = (RadioButton) findViewById(R.id.pp_new_address_button);
            rb.setChecked(false);
        }
        selected = position;
    }
	
	private class AddressAdapter extends ArrayAdapter<HashMap<String, String>> {
        public AddressAdapter() {
            super(ChooseAddress.this, R.layout.pp_choose_address_row, addresses);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            // Rows are recycled, so each bind resets the radio state from selected and attaches a
            // listener that captures this row's position.
            View v = convertView;

            if (v == null) 
            {
                LayoutInflater vi = getLayoutInflater(); 
                v = vi.inflate(R.layout.pp_choose_address_row, null);
            }
         
            TextView tv = (TextView) v.findViewById(R.id.pp_address_text);
            
            HashMap<String, String> address = addresses.get(position);
            String text = "";
            text += address.get("fullName");
            text += "\n" + address.get("line1");
            // Line two is added only when it is present and not blank, so a blank line2 leaves no
            // empty line in the row.
            if (address.get("line2") != null && address.get("line2").trim().length() > 0)
            	text += "\n" + address.get("line2");
            
            text += "\n" + address.get("city") + " "+ address.get("state") + " " + address.get("postal");
            text += "\n" + address.get("phone");
     
            tv.setText(text);

            RadioButton rb = (RadioButton) v.findViewById(R.id.pp_address_button);
            rb.setChecked(position == selected);
            rb.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    selectAddress(position);
                }
            });

            return v;
        }
    }
}
