/*
 * Joins several child adapters into one list. It walks the sections in order, taking each
 * section's size (one header plus its rows) off the position until the position falls inside a
 * section. getCount, getItem, getItemViewType and getView all repeat that walk. View types are
 * renumbered so that each child adapter's types get their own range after the header type.
 */
package com.cyvarix.next;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list of sections, each shown as one header row followed by the rows of its own adapter. A
 * subclass supplies the header rows through getHeaderView. Header rows are not enabled, so they
 * cannot be clicked; list positions count them.
 */
abstract public class SectionedAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Insertion order is display order, and a section whose adapter is empty still shows its
	 * header.
	 */
	private final ArrayList<Section> sections = new ArrayList<Section>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		sections.add(new Section(caption, adapter));
		notifyDataSetChanged();
	}

	public void removeAllSections() {
		sections.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;

		for (Section section : sections) {
			// one more for the header
			total += section.adapter.getCount() + 1;
		}

		return total;
	}

	/**
	 * A header row gives its caption, an item row the item of its section's adapter.
	 */
	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			if (position == 0) {
				return section.caption;
			}

			// For sections A with 2 rows and B with 3, position 4 passes A's 3 positions, becomes
			// 1 in B, and returns B's item 0.
			int size = section.adapter.getCount() + 1;

			if (position < size) {
				return section.adapter.getItem(position - 1);
			}

			position -= size;
		}

		// Reached only for a position past the end of the last section.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The header type plus every type of every section's adapter.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;

		for (Section section : sections) {
			total += section.adapter.getViewTypeCount();
		}

		return total;
	}

	/**
	 * Headers are type 0; each section's own types follow those of the sections before it, so a
	 * recycled row is only handed back to the adapter that made it.
	 */
	@Override
	public int getItemViewType(int position) {
		// If A has 2 view types and B has 1, A's types map to 1 and 2, B's type maps to 3, and
		// getViewTypeCount returns 4.
		int typeOffset = TYPE_SECTION_HEADER + 1;

		for (Section section : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}

			int size = section.adapter.getCount() + 1;

			if (position < size) {
				int type = section.adapter.getItemViewType(position - 1);
				// A negative child type, such as IGNORE_ITEM_VIEW_TYPE, is passed on unshifted so
				// that the list still skips recycling for that row.
				if (type < 0) {
					return type;
				}
				return typeOffset + type;
			}

			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}

		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;

		for (Section section : sections) {
			if (position == 0) {
				// sectionIndex counts sections from 0 in insertion order, and this is the index
				// the subclass receives.
				return getHeaderView(section.caption, sectionIndex, convertView, parent);
			}

			int size = section.adapter.getCount() + 1;

			if (position < size) {
				return section.adapter.getView(position - 1, convertView, parent);
			}

			position -= size;
			sectionIndex++;
		}

		return null;
	}

	class Section {
		String caption;
		Adapter adapter;

		Section(String caption, Adapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}
}
