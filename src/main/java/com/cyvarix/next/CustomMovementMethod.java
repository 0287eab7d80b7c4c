/*
 * Catches the finger lifting over a web link in a text view and starts the in-app web view
 * activity with that link. Every other event and link passes to LinkMovementMethod unchanged. The
 * touch position is turned into a text offset and the spans at that offset are checked.
 * openInWebView then builds and starts the intent from the context given at creation.
 */
package com.cyvarix.next;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that opens a tapped web link (http or https) inside the app, in
 * WebIntentViewActivity with the link as "destURL", rather than in an outside browser. Other
 * links (mailto:, tel:, ...) and key presses behave as with LinkMovementMethod.
 */
public class CustomMovementMethod extends LinkMovementMethod {

	/**
	 * Held for the whole life of the instance; it serves both as the intent's package context and
	 * as the one that starts the activity.
	 */
	private final Context mContext;

	private CustomMovementMethod(Context context) {
		mContext = context;
	}

	/**
	 * Each text view gets its own instance, tied to the context that starts the web view.
	 */
	public static MovementMethod getInstance(Context context) {
		return new CustomMovementMethod(context);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// the character under the finger, the same way LinkMovementMethod finds it
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

			Layout layout = widget.getLayout();
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Only the first clickable span at the offset is looked at. If it is not a
				// URLSpan, the tap goes to LinkMovementMethod even when another span at that
				// offset is a web link.
				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length != 0 && links[0] instanceof URLSpan) {
					String url = ((URLSpan) links[0]).getURL();
					if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
						openInWebView(url);
						// Returning true consumes the lift, so LinkMovementMethod does not open
						// the link a second time.
						return true;
					}
				}
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	private void openInWebView(String url) {
		Intent intent = new Intent(mContext, WebIntentViewActivity.class);
		intent.putExtra("destURL", url);
		// only an activity can start another in its own task
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
