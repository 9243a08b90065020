/*
 * Lays out every adapter item as a child, left to right. setAdapter and each data change call
 * fillViews, which discards all children and builds new ones. onMeasure then sizes each child at
 * its own size, and onLayout places them side by side from x = 0.
 */
package com.obrilix.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views, left to right; a tap on one goes to the OnItemClickListener. The
 * row is rebuilt when the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Changes and invalidation are handled the same way: the whole row is rebuilt.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The old adapter is unregistered so that its later changes stop rebuilding this view.
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fillViews();
	}

	private void fillViews() {
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			// Passing null as the convert view means every rebuild gets new views from the
			// adapter.
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// position is captured per child, so each listener reports its own item.
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
			// addViewInLayout avoids a layout pass for each child; the single requestLayout below
			// covers all of them.
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are measured unconstrained. Widths add up and the height is the tallest, so
			// children of 100x40 and 150x60 need 250x60 before resolveSize applies the parent's
			// limits.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is placed with its top at 0, whatever the view's height.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
