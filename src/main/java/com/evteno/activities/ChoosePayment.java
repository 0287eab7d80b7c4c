/*
 * Lets the user pick a saved payment method or add a new one. The rows come from the current
 * user's payment maps through PaymentAdapter. The int selected is shared by the row radios, the
 * new-payment button and the Next handler: -1 means nothing is chosen, a row index means a saved
 * method, and the row count means a new one. Next opens the Payment screen for a new method and
 * otherwise starts the payment task.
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

public class ChoosePayment extends PPActivity {

    private int selected = -1;

	ArrayList<HashMap<String, String>> payments;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_choose_payment);

        User user = EvteNo.GetInstance().getCurrentUser();

        setHeader(user == null ? R.string.pp_no_user_info : R.string.pp_choose_payment);
     
        // This is assigned before the adapter is created at the end of onCreate, because the
        // adapter's constructor passes this list on; with no user the list is empty.
        payments  = user == null ? new ArrayList<HashMap<String, String>>() : user.getPaymentMethods();

        findViewById(R.id.pp_back).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pp_next).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // With nothing chosen, a toast asks for a selection and nothing starts.
                if (selected < 0) {
                    Util.DoToast(ChoosePayment.this, R.string.pp_please_select);
                } else {
                    ListView lv = (ListView) findViewById(android.R.id.list);
                    if (selected == lv.getCount()) { // New payment method was selected
                        Intent i = new Intent(ChoosePayment.this, Payment.class);
                        i.putExtra(CONTENT_ID, contentID);
                        i.putExtra(PRODUCT_ID, productID);
                        startActivityForResult(i, 0);
                    } else {
                        new PaymentTask().execute("");
                    }
                }
            }
        });
        findViewById(R.id.pp_new_payment_button).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                ListView lv = (ListView) findViewById(android.R.id.list);
                // The row count stands for the new-payment choice.
                selectPayment(lv.getCount());
            }
        });
        
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(new PaymentAdapter());
    }

    private void selectPayment(int position) {
        ListView lv = (ListView) findViewById(android.R.id.list);
        // Clears the old radio first; the one that was just clicked checks itself.
        if (selected >= 0 && selected < lv.getCount()) {
            // Child views exist only for the visible rows, counted from the first visible one.
            View v = lv.getChildAt(selected - lv.getFirstVisiblePosition());
            // An off-screen row gives null and is skipped; its state is rebuilt from selected when
            // getView binds it again.
            if (v != null) ((RadioButton) v.findViewById(R.id.pp_payment_button)).setChecked(false);
        } else if (selected == lv.getCount()) {
            RadioButton rb = (RadioButton) findViewById(R.id.pp_new_payment_button);
            rb.setChecked(false);
        }
        selected = position;
    }
	
	private class PaymentAdapter extends ArrayAdapter<HashMap<String, String>> {
        public PaymentAdapter() {
            super(ChoosePayment.this, R.layout.pp_choose_payment_row, payments);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            // Recycled views get their radio state and listener reset on each bind, and the
            // listener captures this row's position.
            View v = convertView;

            if (v == null) 
            {
                LayoutInflater vi = getLayoutInflater(); 
                v = vi.inflate(R.layout.pp_choose_payment_row, null);
            }
         
            TextView tv = (TextView) v.findViewById(R.id.pp_payment_text);
            
            HashMap<String, String> payment = payments.get(position);
            String text = "";
            text += payment.get("holder");
            // Shows the holder on one line, then the type value followed by "ending in" and the
            // lastFour value.
            text += "\n" + payment.get("type") + " ending in " + payment.get("lastFour");
     
            tv.setText(text);

            RadioButton rb = (RadioButton) v.findViewById(R.id.pp_payment_button);
            rb.setChecked(position == selected);
            rb.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    selectPayment(position);
                }
            });

            return v;
        }
    }
}
