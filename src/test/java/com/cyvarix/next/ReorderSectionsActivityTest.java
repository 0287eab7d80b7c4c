/*
 * Covers two screens. ReorderSectionsActivity takes SectionItems from the "sections" parcelable
 * list extra, shows them in a DragSortListView with a check box per row, and on finishing returns
 * the new order and active states under the same key with RESULT_OK. OnSale loads its page into a
 * WebView when a network is available, and with none only shows an alert.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvarix.next.data.dataobjects.SectionItem;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReorderSectionsActivityTest extends TestSupport {

	@Test
	public void listsTheSectionsADragReordersThemAndTheBoxTogglesActive() {
		ArrayList<SectionItem> sections = new ArrayList<SectionItem>();
		for (String name : new String[] { "News", "Sports", "Business" }) {
			SectionItem section = new SectionItem();
			// New items start active, as the first box click below turns the item off.
			section.setmName(name);
			sections.add(section);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReorderSectionsActivity.class)
				.putParcelableArrayListExtra("sections", sections);
		ReorderSectionsActivity activity = Robolectric.buildActivity(ReorderSectionsActivity.class, intent).setup().get();
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getChildCount() == 3);
		assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.reorder_text)).getText().toString());

		// Moving row 0 to position 2 leaves the order Sports, Business, News.
		list.moveItem(0, 2);		// what a drop of the first row onto the last does
		TestSupport.waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.reorder_text)).getText().toString().equals("Sports"));
		// The adapter's data is reordered too, not only the row views.
		assertEquals("News", ((SectionItem) list.getInputAdapter().getItem(2)).getmName());

		// Row 2 now holds News.
		CheckBox box = (CheckBox) list.getChildAt(2).findViewById(R.id.reorder_checkBox);
		TextView text = (TextView) list.getChildAt(2).findViewById(R.id.reorder_text);
		box.performClick();
		assertFalse(((SectionItem) list.getInputAdapter().getItem(2)).isActive());
		// An inactive section's text is struck through, and the flag is cleared when it is made
		// active again.
		assertTrue((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		box.performClick();
		assertTrue(((SectionItem) list.getInputAdapter().getItem(2)).isActive());
		assertEquals(0, text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		box.performClick();		// News off, then the screen is left: the caller gets the order and states
		// Finishing sets the result, which the shadow reads back with the new order and News still
		// off.
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ArrayList<SectionItem> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("sections");
		assertEquals("Sports", result.get(0).getmName());
		assertEquals("News", result.get(2).getmName());
		assertFalse(result.get(2).isActive());
	}

	@Test
	public void onSaleLoadsTheMarketsPageAndOfflineOnlyAlerts() {
		OnSale onSale = Robolectric.buildActivity(OnSale.class).setup().get();
		assertEquals("ON SALE", ((TextView) onSale.findViewById(R.id.onsale_banner)).getText().toString());
		assertEquals("http://localhost:18080/onsale", shadowOf((WebView) onSale.findViewById(R.id.onsale_webview)).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// With no network info for Wi-Fi or mobile, the device appears offline to the next OnSale.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		OnSale offline = Robolectric.buildActivity(OnSale.class).setup().get();
		// Offline, no URL is loaded and only the alert is shown.
		assertNull(shadowOf((WebView) offline.findViewById(R.id.onsale_webview)).getLastLoadedUrl());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
