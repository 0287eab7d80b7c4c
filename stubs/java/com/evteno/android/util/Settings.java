// Stand-in for the EvteNo paywall SDK's Settings: the default security questions, used when no border is active.
package com.evteno.android.util;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings
{
	private static final String[] DEFAULT_QUESTIONS = {
		"What was the name of your first pet?",
		"In what city were you born?",
		"What was the make of your first car?",
		"What is the name of your favourite teacher?"
	};

	/**
	 * A new list of questions, each a map with "id" (from "1", in order) and "question".
	 */
	public static ArrayList<HashMap<String, String>> GetDefaultSecurityQuestions()
	{
		final ArrayList<HashMap<String, String>> questions = new ArrayList<HashMap<String, String>>();
		for ( int i = 0; i < DEFAULT_QUESTIONS.length; i++)
		{
			final HashMap<String, String> q = new HashMap<String, String>();
			q.put( "id", "" + (i + 1));
			q.put( "question", DEFAULT_QUESTIONS[i]);
			questions.add( q);
		}
		return questions;
	}
}
