/*
 * A text view that uses the app's custom font unless another typeface is given. Each constructor
 * applies CUSTOM_FONT only when the view has no typeface yet. Both setTypeface overrides turn a
 * null typeface into that font, so clearing the font never falls back to the system default.
 */
package com.cyvarix.next;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;

public class NextTextView extends TextView {
	protected static final Integer CUSTOM_FONT = AppProperties.CustomFont.GEORGIA;
	
	public NextTextView(Context context) {
		super(context);
		setDefaultTypeface(CUSTOM_FONT);
	}

	public NextTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultTypeface(CUSTOM_FONT);
	}

	public NextTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDefaultTypeface(CUSTOM_FONT);
	}

	public void setTypeface(Typeface tf) {
		if (tf == null) {
			super.setTypeface(AppProperties.getSingleInstance().getTypeface(CUSTOM_FONT));
		} else {
			super.setTypeface(tf);
		}
	}
	
	public void setTypeface(Typeface tf, int style) {
		if (tf == null) {
			super.setTypeface(AppProperties.getSingleInstance().getTypeface(CUSTOM_FONT), style);
		} else {
			super.setTypeface(tf, style);
		}
	}
	
	public void setHtmlText(String htmlText) {
		setText(Html.fromHtml(htmlText));
	}
	
	protected void setDefaultTypeface(Integer customFont) {
		setDefaultTypeface(customFont, 0);
	}
	
	/**
	 * Leaves the view unchanged when it already has a typeface or AppProperties returns none. The
	 * one-argument form passes style 0.
	 */
	protected void setDefaultTypeface(Integer customFont, int style) {
		if (getTypeface() == null) {
			Typeface tf = AppProperties.getSingleInstance().getTypeface(customFont);

			if (tf != null) {
				super.setTypeface(tf, style);
			}
		}
	}
}
