// Stand-in for the EvteNo paywall SDK's EvteNo: no billing server; the meter answers as for an unpaid reader (a test's own call can make it paid), and accounts, products, addresses and cards live in memory.
package com.evteno.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evteno.android.activities.PPAbstractActivity;
import com.evteno.android.model.Border;
import com.evteno.android.model.Product;
import com.evteno.android.model.User;
import com.evteno.android.util.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every method that answers with a String returns null on success and otherwise the message for
 * the reader. The reader held from the start is "reader@example.com" with password "secret1",
 * one delivery address and one Visa card.
 */
public class EvteNo
{
	private static final EvteNo sInstance = new EvteNo();

	private static boolean sPaidForTests = false;

	private BaseEvteNoDelegate delegate = null;
	private final ArrayList<User> users = new ArrayList<User>();
	private final HashMap<String, String> passwords = new HashMap<String, String>();	// lower-case e-mail -> password
	private final ArrayList<HashMap<String, String>> pendingAddresses = new ArrayList<HashMap<String, String>>();
	private User currentUser = null;
	private Border activeBorder = null;
	private String activeZoneID = null;
	private int accountCount = 0;
	private int receiptCount = 0;


	private EvteNo()
	{
		reset();
	}


	public static EvteNo GetInstance()
	{
		return sInstance;
	}


	/**
	 * TEST-ONLY. No app code calls this. true makes later ticks succeed (no lightbox) and lets
	 * subscribe go through; false, the state from the start, answers as for an unpaid reader.
	 */
	public static synchronized void setPaidForTests( final boolean paid)
	{
		sPaidForTests = paid;
	}


	/**
	 * TEST-ONLY. No app code calls this. Back to the state from the start: unpaid, signed out, only
	 * the initial reader, no active border or zone. The delegate stays.
	 */
	public static void resetForTests()
	{
		setPaidForTests( false);
		sInstance.reset();
	}


	private static synchronized boolean isPaid()
	{
		return sPaidForTests;
	}


	private synchronized void reset()
	{
		this.users.clear();
		this.passwords.clear();
		this.pendingAddresses.clear();
		this.currentUser = null;
		this.activeBorder = null;
		this.activeZoneID = null;
		this.accountCount = 0;
		this.receiptCount = 0;

		final User reader = newUser( "reader@example.com", "secret1", "Sample", "Reader");
		reader.addAddress( address( "Sample", "Reader", "", "1 Main Street", "Springfield", "IL", "62701", "US"));
		reader.addPaymentMethod( card( "4111111111111111", "12", "2030", "Sample Reader", "62701"));
	}


	public synchronized void setDelegate( final BaseEvteNoDelegate delegate)
	{
		this.delegate = delegate;
	}


	// ***************************
	// Meter
	// ***************************

	/**
	 * Answers on the main thread, after this returns. Unpaid: the delegate's tickFailed, then the
	 * lightbox when shouldPresentLightbox allows it: willPresentLightbox, start
	 * ppActivityPackageName() + ".Cover" with CONTENT_ID, didPresentLightbox. Paid: tickSucceeded.
	 * A false tickPreCheck ends in tickError. contentID is handed back as the same object.
	 */
	public void tick( final Context context, final String contentID, final String zoneID)
	{
		final BaseEvteNoDelegate d;
		synchronized ( this)
		{
			d = this.delegate;
			this.activeZoneID = zoneID;
		}
		final boolean paid = isPaid();

		new Handler( Looper.getMainLooper()).post( new Runnable()
		{
			public void run()
			{
				if ( null == d)
				{
					return;
				}
				if ( !d.tickPreCheck( contentID))
				{
					d.tickError( contentID, zoneID, new EvteNoException( "The tick was stopped by its pre-check."));
				}
				else if ( paid)
				{
					d.tickSucceeded( contentID, zoneID);
				}
				else
				{
					d.tickFailed( contentID, zoneID);
					presentLightbox( context, d, contentID);
				}
			}
		});
	}


	private void presentLightbox( final Context context, final BaseEvteNoDelegate d, final String contentID)
	{
		if ( !d.shouldPresentLightbox())
		{
			return;
		}
		d.willPresentLightbox();
		final Intent i = new Intent();
		i.setClassName( context, d.ppActivityPackageName() + ".Cover");
		i.putExtra( PPAbstractActivity.CONTENT_ID, contentID);
		if ( !(context instanceof Activity))
		{
			i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity( i);
		d.didPresentLightbox();
	}


	/**
	 * The zone of the last tick, or null.
	 */
	public synchronized String getActiveZoneID()
	{
		return this.activeZoneID;
	}


	// ***************************
	// Border and products
	// ***************************

	/**
	 * Makes the border active: three products (monthly digital, print plus digital, a free trial)
	 * and the default security questions.
	 */
	public synchronized String getProductList()
	{
		if ( null == this.activeBorder)
		{
			final ArrayList<Product> products = new ArrayList<Product>();
			products.add( new Product( "DIGITAL-MONTHLY", "Digital Access - Monthly",
					"<p>Unlimited articles, photo galleries and videos in the app and on the web. Billed monthly.</p>",
					9.99, false, false));
			products.add( new Product( "PRINT-DIGITAL-MONTHLY", "Print + Digital - Monthly",
					"<p>The printed paper delivered to your address, with unlimited digital access. Billed monthly.</p>",
					19.99, false, true));
			products.add( new Product( "TRIAL-7-DAYS", "Free Trial - 7 Days",
					"<p>Unlimited digital access for seven days. No payment needed.</p>",
					0.0, true, false));
			this.activeBorder = new Border( null, products, Settings.GetDefaultSecurityQuestions());
		}
		return null;
	}

	public synchronized boolean hasProducts()
	{
		return null != this.activeBorder && !this.activeBorder.getProducts().isEmpty();
	}

	public synchronized boolean hasActiveBorder()
	{
		return null != this.activeBorder;
	}

	/**
	 * Null until getProductList has run.
	 */
	public synchronized Border getActiveBorder()
	{
		return this.activeBorder;
	}


	// ***************************
	// Accounts
	// ***************************

	public synchronized String authenticate( final String email, final String password)
	{
		final User user = findUser( email);
		if ( null == user || null == password || !password.equals( this.passwords.get( key( email))))
		{
			return "The e-mail address or password is not recognized.";
		}
		signIn( user);
		return null;
	}


	/**
	 * questionID is the 1-based number of the question. A new account is signed in at once.
	 */
	public synchronized String CreateAccount(
			final String firstName,
			final String lastName,
			final String email,
			final String password,
			final String questionID,
			final String answer,
			final String optIn)
	{
		if ( null == email || !email.contains( "@"))
		{
			return "Please enter a valid e-mail address.";
		}
		if ( null == password || password.length() < 6)
		{
			return "Please enter a password of at least 6 characters.";
		}
		if ( null != findUser( email))
		{
			return "An account already exists for this e-mail address.";
		}
		final int questionCount = null != this.activeBorder
				? this.activeBorder.getSecurityQuestions().length
				: Settings.GetDefaultSecurityQuestions().size();
		int question = 0;
		try
		{
			question = Integer.parseInt( questionID);
		}
		catch ( NumberFormatException e)
		{
			question = 0;
		}
		if ( question < 1 || question > questionCount)
		{
			return "Please choose a security question.";
		}
		if ( null == answer || answer.trim().length() == 0)
		{
			return "Please answer the security question.";
		}

		signIn( newUser( email, password, firstName, lastName));
		return null;
	}


	public synchronized boolean loggedIn()
	{
		return null != this.currentUser;
	}

	/**
	 * The signed-in reader, or null.
	 */
	public synchronized User getCurrentUser()
	{
		return this.currentUser;
	}

	public synchronized String getActiveUserEmail()
	{
		return null == this.currentUser ? null : this.currentUser.getEmail();
	}

	public synchronized void logOut()
	{
		this.currentUser = null;
	}


	// ***************************
	// Address, card, subscription
	// ***************************

	/**
	 * Adds a delivery address to the signed-in reader. Signed out, it is kept for the next
	 * reader who signs in or creates an account. The company goes on the address's second line.
	 */
	public synchronized String AddPrintAddress(
			final String firstName,
			final String lastName,
			final String company,
			final String address,
			final String city,
			final String state,
			final String postal,
			final String country)
	{
		String missing = "";
		missing += blank( firstName) ? ", first name" : "";
		missing += blank( lastName) ? ", last name" : "";
		missing += blank( address) ? ", address" : "";
		missing += blank( city) ? ", city" : "";
		missing += blank( postal) ? ", postal code" : "";
		if ( missing.length() > 0)
		{
			return "Please fill in: " + missing.substring( 2) + ".";
		}

		final HashMap<String, String> a = address( firstName, lastName, company, address, city, state, postal, country);
		if ( null != this.currentUser)
		{
			this.currentUser.addAddress( a);
		}
		else
		{
			this.pendingAddresses.add( a);
		}
		return null;
	}


	public synchronized String AddCard(
			final String cardNumber,
			final String expMonth,
			final String expYear,
			final String nameOnCard,
			final String postal)
	{
		if ( null == this.currentUser)
		{
			return "Please sign in before adding a card.";
		}
		final String digits = null == cardNumber ? "" : cardNumber.replaceAll( "[ -]", "");
		if ( !digits.matches( "[0-9]{13,19}"))
		{
			return "Please enter a valid card number.";
		}
		if ( blank( nameOnCard))
		{
			return "Please enter the name on the card.";
		}
		this.currentUser.addPaymentMethod( card( digits, expMonth, expYear, nameOnCard.trim(), postal));
		return null;
	}


	/**
	 * Declined for an unpaid reader. Paid (setPaidForTests), it adds a subscription with a receipt
	 * number and next billing date to the signed-in reader.
	 */
	public synchronized String subscribe( final String productID)
	{
		if ( null == this.currentUser)
		{
			return "Please sign in before subscribing.";
		}
		if ( !isPaid())
		{
			return "Your payment was declined. The subscription was not made.";
		}
		Product product = null;
		if ( null != this.activeBorder && null != productID)
		{
			for ( Product p : this.activeBorder.getProducts())
			{
				if ( productID.equalsIgnoreCase( p.getID()))
				{
					product = p;
				}
			}
		}
		if ( null == product)
		{
			return "The selected product is not available.";
		}
		if ( !product.isFree() && !this.currentUser.hasPaymentMethods())
		{
			return "Please add a payment method.";
		}
		if ( product.isPSC() && !this.currentUser.hasAddresses())
		{
			return "Please add a delivery address.";
		}

		final SimpleDateFormat format = new SimpleDateFormat( "MM/dd/yyyy", Locale.US);
		final Calendar now = Calendar.getInstance();
		final String startDate = format.format( now.getTime());
		now.add( Calendar.MONTH, 1);
		this.receiptCount++;

		final HashMap<String, String> s = new HashMap<String, String>();
		s.put( "productID", product.getID());
		s.put( "productName", product.getName());
		s.put( "fee", String.format( Locale.US, "%.2f", product.getFee()));
		s.put( "receipt", "R-" + (1000 + this.receiptCount));
		s.put( "startDate", startDate);
		s.put( "nextBillingDate", product.isFree() ? "n/a" : format.format( now.getTime()));
		this.currentUser.addSubscription( s);
		return null;
	}


	// ***************************
	// Helpers
	// ***************************

	private User newUser( final String email, final String password, final String firstName, final String lastName)
	{
		this.accountCount++;
		final User user = new User( "" + (100000 + this.accountCount), email, firstName, lastName);
		this.users.add( user);
		this.passwords.put( key( email), password);
		return user;
	}

	private void signIn( final User user)
	{
		this.currentUser = user;
		for ( HashMap<String, String> a : this.pendingAddresses)
		{
			user.addAddress( a);
		}
		this.pendingAddresses.clear();
	}

	private User findUser( final String email)
	{
		for ( User u : this.users)
		{
			if ( key( u.getEmail()).equals( key( email)))
			{
				return u;
			}
		}
		return null;
	}

	private static String key( final String email)
	{
		return null == email ? "" : email.trim().toLowerCase( Locale.US);
	}

	private static boolean blank( final String s)
	{
		return null == s || s.trim().length() == 0;
	}

	private static HashMap<String, String> address(
			final String firstName,
			final String lastName,
			final String company,
			final String line1,
			final String city,
			final String state,
			final String postal,
			final String country)
	{
		final HashMap<String, String> a = new HashMap<String, String>();
		a.put( "fullName", (firstName.trim() + " " + lastName.trim()).trim());
		a.put( "line1", line1.trim());
		a.put( "line2", null == company ? "" : company.trim());
		a.put( "city", city.trim());
		a.put( "state", null == state ? "" : state);
		a.put( "postal", postal.trim());
		a.put( "country", null == country ? "" : country);
		a.put( "phone", "");
		return a;
	}

	private static HashMap<String, String> card(
			final String digits,
			final String expMonth,
			final String expYear,
			final String holder,
			final String postal)
	{
		String type = "Card";
		switch ( digits.charAt( 0))
		{
		case '3':
			type = "American Express";
			break;
		case '4':
			type = "Visa";
			break;
		case '5':
			type = "MasterCard";
			break;
		case '6':
			type = "Discover";
			break;
		}
		final HashMap<String, String> c = new HashMap<String, String>();
		c.put( "holder", holder);
		c.put( "type", type);
		c.put( "lastFour", digits.substring( digits.length() - 4));
		c.put( "expMonth", expMonth);
		c.put( "expYear", expYear);
		c.put( "postal", postal);
		return c;
	}
}
