// Stand-in for the EvteNo paywall SDK's User: a reader's account with the addresses, payment methods and subscriptions EvteNo keeps for it.
package com.evteno.android.model;

import java.util.ArrayList;
import java.util.HashMap;

public class User
{
	private final String accountID;
	private final String email;
	private final String firstName;
	private final String lastName;
	private final ArrayList<HashMap<String, String>> addresses = new ArrayList<HashMap<String, String>>();
	private final ArrayList<HashMap<String, String>> paymentMethods = new ArrayList<HashMap<String, String>>();
	private final ArrayList<HashMap<String, String>> subscriptions = new ArrayList<HashMap<String, String>>();


	public User( final String accountID, final String email, final String firstName, final String lastName)
	{
		this.accountID = accountID;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getAccountID()
	{
		return this.accountID;
	}

	public String getEmail()
	{
		return this.email;
	}

	/**
	 * First and last name with a space between; empty when both are.
	 */
	public String getName()
	{
		return ((null == this.firstName ? "" : this.firstName) + " " + (null == this.lastName ? "" : this.lastName)).trim();
	}

	/**
	 * Each address: "fullName", "line1", "line2", "city", "state", "postal", "country", "phone".
	 */
	public ArrayList<HashMap<String, String>> getAddresses()
	{
		return this.addresses;
	}

	public boolean hasAddresses()
	{
		return !this.addresses.isEmpty();
	}

	public void addAddress( final HashMap<String, String> address)
	{
		this.addresses.add( address);
	}

	/**
	 * Each payment method: "holder", "type", "lastFour", "expMonth", "expYear", "postal".
	 */
	public ArrayList<HashMap<String, String>> getPaymentMethods()
	{
		return this.paymentMethods;
	}

	public boolean hasPaymentMethods()
	{
		return !this.paymentMethods.isEmpty();
	}

	public void addPaymentMethod( final HashMap<String, String> paymentMethod)
	{
		this.paymentMethods.add( paymentMethod);
	}

	/**
	 * The payment method added last, or null.
	 */
	public HashMap<String, String> getLastPaymentMethod()
	{
		return this.paymentMethods.isEmpty() ? null : this.paymentMethods.get( this.paymentMethods.size() - 1);
	}

	/**
	 * The subscription made last, or null: "productID", "productName", "fee", "receipt",
	 * "startDate", "nextBillingDate".
	 */
	public HashMap<String, String> getLastSubscription()
	{
		return this.subscriptions.isEmpty() ? null : this.subscriptions.get( this.subscriptions.size() - 1);
	}

	public void addSubscription( final HashMap<String, String> subscription)
	{
		this.subscriptions.add( subscription);
	}
}
