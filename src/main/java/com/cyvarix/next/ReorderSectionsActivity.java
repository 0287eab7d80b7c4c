/*
 * Shows a list of sections in a drag-sort list, where dragging by a handle moves an item and a
 * checkbox marks it active or inactive. The adapter reads mSections directly by position. A drop
 * redraws the whole list, while a checkbox click restyles only its own row.
 */
package com.cyvarix.next;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvarix.next.data.dataobjects.SectionItem;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Lets the user drag sections into a new order and toggle each one active or inactive. Changes are
 * made in place on mSections, a copy of the caller's list, and handed back after each change as
 * the result: RESULT_OK with the whole list in the "sections" extra.
 */
public class ReorderSectionsActivity extends Activity {

    private Adapter adapter;
    private DragSortListView listView;
    private ArrayList<SectionItem> mSections;

    /**
     * Moves the item by removing it and then inserting it at the target index. Example: [A,B,C,D]
     * with drop(0,2) first gives [B,C,D], then [B,C,A,D]. Dropping an item where it started
     * changes nothing and leaves the result as it was.
     */
    private DragSortListView.DropListener onDrop =
        new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    SectionItem si = mSections.get(from);
                    mSections.remove(from);
                    mSections.add(to, si);
                    adapter.notifyDataSetChanged();
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("sections", mSections));
                }
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reorder_sections);
        // The extra must be present, because the adapter calls size() on this list.
        mSections = getIntent().getParcelableArrayListExtra("sections");
        listView = (DragSortListView) findViewById(R.id.listview);
        adapter = new Adapter(this);
        
        listView.setAdapter(adapter);
        listView.setDropListener(onDrop);

        // The controller starts a drag on touch-down on the drag_handle view and acts as both the
        // float view manager and the touch listener.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
    }
    
    /**
     * Finds the item through the position tag set in getView, and finds the row's text through the
     * checkbox's parent. Only the strike-through bit is changed, so other paint flags are kept.
     */
    public void checkClicked(View v) {
    	CheckBox checkBox = (CheckBox) v ;
    	ViewGroup parent = (ViewGroup)checkBox.getParent();
    	TextView tv = (TextView) parent.findViewById(R.id.reorder_text);
    	int position = (Integer) checkBox.getTag();
    	if(!checkBox.isChecked()) {
    		// strike through
    		tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    		mSections.get(position).setActive(false);
    	}
    	else {
    		// remove strike through
    		tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    		mSections.get(position).setActive(true);
    	}
    	setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("sections", mSections));
    }

    public class Adapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public Adapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mSections.size();
        }

        @Override
        public SectionItem getItem(int position) {
            return mSections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes after a drag.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// A fresh row is inflated on every call instead of reusing convertView, so no
        	// strike-through or tag is carried over; only inactive rows get the flag.
        	convertView = mInflater.inflate(R.layout.list_item_click_remove, null);
        	
        	boolean active = mSections.get(position).isActive();
        	TextView tv = (TextView) convertView.findViewById(R.id.reorder_text);
        	tv.setText(mSections.get(position).getmName());
        	if(!active)
        		tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        	
        	CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.reorder_checkBox);
        	checkBox.setChecked(active);
        	// checkClicked uses this tag to find the item the checkbox belongs to.
        	checkBox.setTag(position);
        	
        	return convertView;
        }
    }
}
