// Stand-in for the EvteNo paywall SDK's Border: the active paywall offer, with its logo, products and security questions.
package com.evteno.android.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Border
{
	private final String logoURL;
	private final ArrayList<Product> products;
	private final ArrayList<HashMap<String, String>> securityQuestions;


	public Border( final String logoURL, final ArrayList<Product> products, final ArrayList<HashMap<String, String>> securityQuestions)
	{
		this.logoURL = logoURL;
		this.products = products;
		this.securityQuestions = securityQuestions;
	}

	/**
	 * The question texts of a list of question maps ("question"), in order, as a new array.
	 */
	public static String[] GetSecurityQuestionsFrom( final ArrayList<HashMap<String, String>> questions)
	{
		final String[] result = new String[questions.size()];
		for ( int i = 0; i < result.length; i++)
		{
			result[i] = questions.get( i).get( "question");
		}
		return result;
	}

	/**
	 * Null when the border has no logo.
	 */
	public String getLogoURL()
	{
		return this.logoURL;
	}

	public ArrayList<Product> getProducts()
	{
		return this.products;
	}

	/**
	 * A new array each call, so a caller may change it.
	 */
	public String[] getSecurityQuestions()
	{
		return GetSecurityQuestionsFrom( this.securityQuestions);
	}
}
