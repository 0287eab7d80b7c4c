/*
 * Tests the subscription path under Robolectric, from the plan list through address and card to
 * subscribe and the confirmation, using PaywallTest's helpers. setUp resets the shared state and
 * signs in EvteNo's initial reader, who has one address and one Visa card, so every path starts
 * signed in. Whether subscribe goes through is switched with EvteNo.setPaidForTests. A last test
 * checks that radio rows reused while a short list scrolls do not carry a check to the wrong row.
 */
package com.evteno.activities;

import static com.evteno.activities.PaywallTest.chain;
import static com.evteno.activities.PaywallTest.click;
import static com.evteno.activities.PaywallTest.codes;
import static com.evteno.activities.PaywallTest.follow;
import static com.evteno.activities.PaywallTest.pick;
import static com.evteno.activities.PaywallTest.toast;
import static com.evteno.activities.PaywallTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvarix.next.R;
import com.cyvarix.next.TestSupport;
import com.evteno.android.EvteNo;
import com.evteno.android.activities.PPAbstractActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 27: product, address and card, subscribe, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest extends TestSupport {

	private static final EvteNo pp = EvteNo.GetInstance();

	@Before
	public void setUp() {
		PaywallTest.reset();
		// Signing in does not make the reader paid, so opening an article still fails its tick and
		// still leads through Cover to SignIn.
		pp.authenticate("reader@example.com", "secret1");
	}

	@After
	public void tearDown() {
		PaywallTest.reset();
	}

	/** From `next` through the meter to the plans, then the given plan. */
	private static Activity choosePlan(int row) {
		SignIn s = PaywallTest.signIn();
		click(s, R.id.pp_see_options);
		ProductList products = follow(s, ProductList.class);
		// Rows follow the order of EvteNo.getProductList: 0 is DIGITAL-MONTHLY, 1 is
		// PRINT-DIGITAL-MONTHLY and 2 is the free trial.
		pick(products, R.id.pp_product_button, row);
		click(products, R.id.pp_next);
		return products;
	}

	@Test
	public void subscribeIsDeclinedForUnpaidReader() {
		// Plan 0 is digital only and goes straight to ChoosePayment. The print plan below goes
		// through ChooseAddress first.
		ChoosePayment c = follow(choosePlan(0), ChoosePayment.class);
		pick(c, R.id.pp_payment_button, 0);
		click(c, R.id.pp_next);
		TestSupport.waitFor(() -> toast() != null);
		// EvteNo.subscribe declines while the reader is unpaid. The screen stays where it is and
		// starts nothing.
		assertEquals("Your payment was declined. The subscription was not made.", toast());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void paidReaderReachesConfirmationAndCloseUnwinds() {
		Activity products = choosePlan(1);
		// Set paid before the subscribe call further on; choosing the plan does not depend on it.
		EvteNo.setPaidForTests(true);
		ChooseAddress ca = follow(products, ChooseAddress.class);
		click(ca, R.id.pp_new_address_button);
		click(ca, R.id.pp_next);
		ConfirmAddress a = follow(ca, ConfirmAddress.class);
		type(a, R.id.pp_first_name, "Sample");
		type(a, R.id.pp_last_name, "Reader");
		type(a, R.id.pp_address, "2 Oak Road");
		type(a, R.id.pp_city, "Springfield");
		type(a, R.id.pp_zip_postal, "62702");
		click(a, R.id.pp_next);
		ChoosePayment cp = follow(a, ChoosePayment.class);
		click(cp, R.id.pp_new_payment_button);
		click(cp, R.id.pp_next);
		Payment p = follow(cp, Payment.class);
		// EvteNo.AddCard strips spaces and dashes, and a leading '5' gives type MasterCard with
		// last four digits 4444, which the confirmation shows.
		type(p, R.id.pp_card_number, "5555 5555 5555 4444");
		type(p, R.id.pp_cardholder_name, "Sample Reader");
		click(p, R.id.pp_next);
		PaymentConfirmation done = follow(p, PaymentConfirmation.class);

		String html = shadowOf((WebView) done.findViewById(R.id.pp_payment_table)).getLastLoadDataWithBaseURL().data;
		// 100001 is the initial reader's account number: the first account after reset gets 100000
		// + 1.
		for (String shown : new String[] {"reader@example.com", "100001", "Print + Digital - Monthly", "MasterCard ending in 4444"}) {
			assertTrue(shown, html.contains(shown));
		}
		assertTrue(((TextView) done.findViewById(R.id.pp_payment_receipt)).getText().toString().contains("$19.99"));
		// The first subscription after reset gets receipt "R-" + (1000 + 1).
		assertEquals("R-1001", pp.getCurrentUser().getLastSubscription().get("receipt"));

		click(done, R.id.pp_close);
		// each screen below gets the result of the one above and passes CLOSE on, down to Cover
		for (int i = chain.size() - 1; i > 0; i--) {
			assertTrue(chain.get(i).isFinishing());
			assertEquals(PPActivity.CLOSE, shadowOf(chain.get(i)).getResultCode());
			shadowOf(chain.get(i - 1)).callOnActivityResult(codes.get(i), PPActivity.CLOSE, null);
		}
		assertTrue(chain.get(0).isFinishing());
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void choiceAfterScrollingUnchecksTheRightRow() {
		for (int n = 0; n < 11; n++) {
			// Together with the initial reader's address and card, this makes 12 rows each. The
			// card numbers are "4111111111111" plus 100..110, 16 digits, inside the 13 to 19
			// allowed.
			pp.AddPrintAddress("A", "B", "", n + " Elm Street", "Springfield", "IL", "62701", "US");
			pp.AddCard("4111111111111" + (100 + n), "12", "2030", "Sample Reader", "62701");
		}
		// Both screens read the print product's id from this extra.
		Intent i = new Intent().putExtra(PPAbstractActivity.PRODUCT_ID, "PRINT-DIGITAL-MONTHLY");
		scrollAndPick(Robolectric.buildActivity(ChooseAddress.class, i).setup().get(), R.id.pp_address_button, 6);
		scrollAndPick(Robolectric.buildActivity(ChoosePayment.class, i).setup().get(), R.id.pp_payment_button, 6);
		// ProductList has only three plans, so it is scrolled to row 2.
		scrollAndPick(Robolectric.buildActivity(ProductList.class).setup().get(), R.id.pp_product_button, 2);
	}

	/** Picks row 0 and scrolls row by row to row `to`: no row shows checked; then picks row `to`: only it does. */
	private static void scrollAndPick(Activity a, int radioId, int to) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// The check is set on row 0, which scrolls out of view in the loop, so a visible row can
		// only show checked if a reused view kept its state.
		pick(a, radioId, 0);
		for (int row = 1; row <= to; row++) {
			final int first = row;
			lv.setSelection(first);
			TestSupport.waitFor(() -> lv.getFirstVisiblePosition() == first);
			assertChecked(lv, radioId, -1);
		}
		// After scrolling, visible child 0 is adapter row `to`, so this picks row `to`.
		pick(a, radioId, 0);
		assertChecked(lv, radioId, 0);
	}

	private static void assertChecked(ListView lv, int radioId, int child) {
		for (int c = 0; c < lv.getChildCount(); c++) {
			// The failure message gives the adapter position: the first visible position plus the
			// child index.
			assertEquals("row " + (lv.getFirstVisiblePosition() + c), c == child, ((RadioButton) lv.getChildAt(c).findViewById(radioId)).isChecked());
		}
	}
}
