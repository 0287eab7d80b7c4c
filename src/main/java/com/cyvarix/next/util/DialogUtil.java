/*
 * Builds two kinds of dialog: a cancelable offline alert with a single OK button, and a share
 * chooser listing Email, Facebook and Twitter rows. The share dialog sets its layout, fills a list
 * through the nested adapter and passes row clicks to the caller's listener. The caller must show
 * the returned dialog. The adapter reuses recycled row views by keeping their child views in a
 * holder stored as the row's tag.
 */
package com.cyvarix.next.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.R;
import com.cyvarix.next.items.SharingItem;

import java.util.ArrayList;

public class DialogUtil {

	public static void showOfflineAlert(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The only button is placed in the negative slot, and cancel() both dismisses the dialog
		// and fires any cancel listener.
		builder.setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setTitle(context.getString(R.string.offline_title))
				.setMessage(context.getString(R.string.offline_message));
		AlertDialog alert = builder.create();

		alert.show();
	}

	public static Dialog getSharingDialog(Context context, AdapterView.OnItemClickListener listener) {
		final Dialog dialog = new Dialog(context);
		// setContentView must run before findViewById below, or the list lookup finds no view.
		dialog.setContentView(R.layout.sharing_dialog);
		dialog.setTitle("Share via");

		Resources res = context.getResources();
		ArrayList<SharingItem> shareItems = new ArrayList<SharingItem>();
		// The insertion order fixes the positions the listener receives: 0 is Email, 1 is Facebook
		// and 2 is Twitter.
		shareItems.add(new SharingItem().setTitle("Email").setDrawableIcon(res.getDrawable(R.drawable.sharing_icon_email)));
		shareItems.add(new SharingItem().setTitle("Facebook").setDrawableIcon(res.getDrawable(R.drawable.sharing_icon_facebook)));
		shareItems.add(new SharingItem().setTitle("Twitter").setDrawableIcon(res.getDrawable(R.drawable.sharing_icon_twitter)));

		ListView lv = (ListView) dialog.findViewById(R.id.sharinglist);

		SharingListArrayAdapter listAdapter = new SharingListArrayAdapter(context, R.layout.sharinglistrow, shareItems);

		lv.setAdapter(listAdapter);

		// SET AS TRANSPARENT
		lv.setCacheColorHint(Color.TRANSPARENT);
		// A custom drawable replaces the default row highlight, and with drawSelectorOnTop false
		// it is drawn behind the row content.
		lv.setSelector(res.getDrawable(R.drawable.ms_row_highlight));

		lv.setDrawSelectorOnTop(false);

		// Nothing here dismisses the dialog on a click, so that is left to the listener.
		lv.setOnItemClickListener(listener);

		return dialog;
	}

	// START SharingListArrayAdapter Object
	public static class SharingListArrayAdapter extends ArrayAdapter<SharingItem> {
		/**
		 * This is the same list passed to the superclass, kept so getView can index it directly.
		 */
		private ArrayList<SharingItem> items;
		private Context context;

		public SharingListArrayAdapter(Context context, int textViewResourceId, ArrayList<SharingItem> items) {
			super(context, textViewResourceId, items);

			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder viewHolder = null;

			// A null convertView means there is no recycled row, so one is inflated and its child
			// views are cached in a holder. Otherwise the holder is read back from the tag, which
			// skips the findViewById calls.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Because the parent is null, the inflated root's layout_ attributes are not
				// applied.
				rowView = vi.inflate(R.layout.sharinglistrow, null);

				viewHolder = new ViewHolder();

				viewHolder.title = (TextView) rowView.findViewById(R.id.sharinglistrowtitle);
				viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.sharinglistrowthumbnail);

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			SharingItem listItem = items.get(position);

			if (listItem != null) {

				viewHolder.title.setText(listItem.getTitle());
				// The icon is set as the view background, so it is stretched to the view's bounds
				// rather than drawn as its image.
				viewHolder.thumbnail.setBackgroundDrawable(listItem.getDrawableIcon());

			}

			return rowView;
		}

		private class ViewHolder {
			TextView title;
			ImageView thumbnail;
		}
	}
	// END SharingListArrayAdapter Object
}
