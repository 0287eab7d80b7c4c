/*
 * Tests the paywall's account screens under Robolectric, reaching each one the way a reader would.
 * PaywallTest.signIn launches `next` and opens an article as an unpaid reader, which leads through
 * Cover to SignIn; from there, follow opens each screen that the last one asked for. Input checks
 * are read from the toast text, where every message ends in a blank line and appears in a fixed
 * order. pp is the shared EvteNo instance the screens use, so a test can check sign-in state
 * directly. PaywallTest.reset clears that instance and the followed chain before and after each
 * test.
 */
package com.evteno.activities;

import static com.evteno.activities.PaywallTest.click;
import static com.evteno.activities.PaywallTest.follow;
import static com.evteno.activities.PaywallTest.toast;
import static com.evteno.activities.PaywallTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvarix.next.R;
import com.cyvarix.next.TestSupport;
import com.cyvarix.next.next;
import com.evteno.android.EvteNo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 26 (SignIn, CreateAccount, ForgotPassword) and the settings' paywall account row in `next`. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

	/**
	 * EvteNo.GetInstance returns one static instance, so pp sees every sign-in, account and
	 * sign-out the screens make.
	 */
	private static final EvteNo pp = EvteNo.GetInstance();

	/**
	 * Runs both before and after each test, so no account or sign-in is left over for the next
	 * test class either.
	 */
	@Before
	@After
	public void fresh() {
		PaywallTest.reset();
	}

	@Test
	public void signInChecksInputThenSignsIn() {
		SignIn s = PaywallTest.signIn();
		type(s, R.id.pp_email, "a@b.cd");
		type(s, R.id.pp_password, "ab cd");
		// All three messages come back joined in one toast, in this order, so every check runs
		// instead of stopping at the first failure.
		click(s, R.id.pp_sign_in);
		assertEquals(s.getString(R.string.pp_email_too_short) + "\n\n" + s.getString(R.string.pp_password_too_short) + "\n\n"
				+ s.getString(R.string.pp_invalid_password) + "\n\n", toast());
		// A longer address with '+' and capitals passes the e-mail checks, so only the two
		// password messages remain.
		type(s, R.id.pp_email, "reader+news@example.COM");
		click(s, R.id.pp_sign_in);
		assertEquals(s.getString(R.string.pp_password_too_short) + "\n\n" + s.getString(R.string.pp_invalid_password) + "\n\n", toast());

		type(s, R.id.pp_email, "reader@example.com");
		type(s, R.id.pp_password, "wrong12");
		// "wrong12" passes the input checks but is refused at sign-in. The refusal comes in a
		// dialog rather than a toast, and the reader stays signed out.
		click(s, R.id.pp_sign_in);
		PaywallTest.waitForDialog();
		assertEquals(s.getString(R.string.pp_unrecognized), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertFalse(pp.loggedIn());

		// "secret1" is the password EvteNo gives its initial reader after reset.
		type(s, R.id.pp_password, "secret1");
		click(s, R.id.pp_sign_in);
		TestSupport.waitFor(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("reader@example.com", pp.getActiveUserEmail());
		// chain[0] is the Cover that signIn() followed.
		Cover cover = (Cover) PaywallTest.chain.get(0);
		// The finished SignIn's result is handed to Cover by hand with Cover.SIGN_IN and
		// RESULT_OK. Cover then toasts and finishes.
		shadowOf(cover).callOnActivityResult(Cover.SIGN_IN, Activity.RESULT_OK, null);
		assertEquals(s.getString(R.string.pp_signed_in), toast());
		assertTrue(cover.isFinishing());
	}

	@Test
	public void createAccountChecksInputThenMovesOn() {
		SignIn s = PaywallTest.signIn();
		click(s, R.id.pp_see_options);
		ProductList products = follow(s, ProductList.class);
		// Row 0 is the first product EvteNo.getProductList builds, DIGITAL-MONTHLY, which the last
		// assert confirms through Payment.productID.
		PaywallTest.pick(products, R.id.pp_product_button, 0);
		click(products, R.id.pp_next);
		CreateAccount c = follow(products, CreateAccount.class);
		// 70 x's plus "example.com" makes 81 characters and no '@', giving both "too long" and
		// "invalid". The 21-letter password gives "too long".
		String longEmail = "x".repeat(70) + "example.com";
		type(c, R.id.pp_email, longEmail);
		type(c, R.id.pp_password, "abcdefghijklmnopqrstu");
		click(c, R.id.pp_next);
		assertEquals(c.getString(R.string.pp_email_too_long) + "\n\n" + c.getString(R.string.pp_invalid_email) + "\n\n"
				+ c.getString(R.string.pp_password_too_long) + "\n\n", toast());

		type(c, R.id.pp_email, "new.reader@example.com");
		type(c, R.id.pp_password, "secret2");
		// With no question chosen yet, both the question and the answer are rejected.
		type(c, R.id.pp_security_answer, "Rex");
		click(c, R.id.pp_next);
		assertEquals(c.getString(R.string.pp_invalid_security_question) + "\n\n" + c.getString(R.string.pp_invalid_security_answer)
				+ "\n\n", toast());

		// "Rover" together with question position 2 passes both checks, which leaves only the
		// terms box unticked.
		type(c, R.id.pp_security_answer, "Rover");
		((Spinner) c.findViewById(R.id.pp_security_question)).setSelection(2);
		click(c, R.id.pp_next);
		assertEquals(c.getString(R.string.pp_terms_not_checked), toast());

		((CheckBox) c.findViewById(R.id.pp_terms_and_conditions)).setChecked(true);
		click(c, R.id.pp_next);
		// With the terms ticked, the account is created and signed in at once, and Payment opens
		// for the plan chosen earlier.
		Payment pay = follow(c, Payment.class);
		assertEquals("new.reader@example.com", pp.getActiveUserEmail());
		assertEquals("DIGITAL-MONTHLY", pay.productID);
	}

	@Test
	public void forgotPasswordChecksEmailThenOpensResetPage() {
		SignIn s = PaywallTest.signIn();
		click(s, R.id.pp_forgot_password);
		ForgotPassword f = follow(s, ForgotPassword.class);
		// The content id of the first article is carried through Cover and SignIn to this screen.
		assertEquals("11001", f.contentID);
		// An address without '@' is refused and no activity is started.
		type(f, R.id.pp_email, "reader.example.com");
		click(f, R.id.pp_submit);
		assertEquals(f.getString(R.string.pp_invalid_email) + "\n\n", toast());
		assertNull(shadowOf(f).getNextStartedActivity());
		type(f, R.id.pp_email, "reader@example.com");
		click(f, R.id.pp_submit);
		// A valid address opens an ACTION_VIEW intent rather than another paywall screen.
		assertEquals(Intent.ACTION_VIEW, shadowOf(f).getNextStartedActivity().getAction());
	}

	@Test
	public void settingsAccountRowShowsEmailAndSignsOut() {
		// Signs in before the launch so that the settings row has an e-mail to show.
		pp.authenticate("reader@example.com", "secret1");
		next main = PaywallTest.launch();
		main.findViewById(R.id.button_settings).performClick();
		ListView list = (ListView) main.findViewById(R.id.settingsview_list);
		int row = 0;
		// Walks the adapter until it finds the row whose item is the string "EvteNo".
		while (!"EvteNo".equals(list.getAdapter().getItem(row))) {
			row++;
		}
		list.performItemClick(null, row, row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are signed into EvteNo as:\nreader@example.com", shadowOf(d).getMessage());
		// The positive button signs out. The toast and loggedIn are checked after the wait.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertFalse(pp.loggedIn());
		assertEquals("You are now signed out of EvteNo", toast());
	}
}
