/*
 * Adapter that renders each floor short name as a padded, centred TextView inside a new
 * LinearLayout. The selected position is drawn in larger blue text and every other position in
 * smaller white text. Selection starts at 0 and changes only through setSelectedPosition; the
 * caller must then call notifyDataSetChanged to redraw.
 */
package com.obrilix.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListviewAdapter extends BaseAdapter {

	private LayoutInflater	inflater			= null;
	private ArrayList<String>	items				= null;
	private Context			mcontext;
	public static int		ITEM_LENGTH			= 100;

	private int				selectedPosition	= 0;											// 记录选中的位置

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public ListviewAdapter(Context context, ArrayList<String> arraylist) {
		inflater = LayoutInflater.from(context);
		mcontext = context;
		items = arraylist;
	} // ListviewAdapter

	/**
	 * Requires a non-null list; there is no null guard here, unlike getItem.
	 */
	public int getCount() {
		return items.size();
	} // getCount

	/**
	 * An out-of-range position or a null list returns the literal string "null" instead of
	 * throwing, so callers that cast the result to String still get a non-null value.
	 */
	public Object getItem(int position) {
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return "null";
	} // getItem

	public long getItemId(int position) {
		return position;
	} // getItemId

	static class ViewHolder {
		TextView	text;
	}

	/**
	 * A fresh view is built on every call and the recycled convert view is ignored.
	 */
	public View getView(final int position, View convert, ViewGroup parent) {

		LinearLayout ll = new LinearLayout(mcontext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(mcontext);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);
		ll.addView(tv, lp);
		tv.setText(items.get(position));

		// Text sizes are in sp: 22 for the selected item, 20 otherwise.
		if (selectedPosition == position) {
			tv.setTextColor(Color.BLUE);
			tv.setTextSize(22);
		} else {
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);
		}
		return ll;
	}

}
