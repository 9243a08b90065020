/*
 * Builds a floor-switcher panel over a RelativeLayout and reports the chosen floor to a listener.
 * The constructor inflates a layout found by resource name, attaches it at once and wires the
 * button to show or hide the inner content area. setData must run before any item click: it
 * installs a ListviewAdapter over the short names, keeps the map-name and detail-name lists
 * parallel to it, and shows the first floor as the default. A click on an item marks it selected,
 * updates the title and button text from the same index, and passes the matching map floor name to
 * the listener.
 */
package com.obrilix.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import packagetool.MResource;

/**
 * 楼层切换控件
 */

public class DragView {
	Context					mContext;
	LayoutInflater			inflater;
	RelativeLayout			rootLayout;
	View					contentView;
	HorizontalListView		horizontalListView;
	ListviewAdapter			adapter;
	IitemClickedListener	listener;
	TextView				tvTitle;
	Button					btnDrag;
	LinearLayout			contentLayout;
	List<String>			mapFlList;
	List<String>			detailFlList;

	/**
	 * The view is inflated and added to rootLayout during construction, so both arguments must be
	 * usable at this point.
	 */
	public DragView(Context mContext, RelativeLayout rootLayout) {
		this.mContext = mContext;
		this.rootLayout = rootLayout;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(mContext);
		// Ids are resolved by name at runtime, so these layout and view names must match the
		// packaged resources exactly.
		int dragviewid = MResource.getIdByName(mContext, "layout", "dragview_layout");
		int titleid = MResource.getIdByName(mContext, "id", "tvTitle");
		int btnid = MResource.getIdByName(mContext, "id", "btnDrager");
		int llid = MResource.getIdByName(mContext, "id", "llContent");
		int hlvfloorid = MResource.getIdByName(mContext, "id", "hlvFloor");

		// Inflated without a parent; its layout params are assigned when it is added to rootLayout
		// below.
		contentView = inflater.inflate(dragviewid, null);
		horizontalListView = contentView.findViewById(hlvfloorid);
		rootLayout.addView(contentView);
		tvTitle = contentView.findViewById(titleid);
		btnDrag = contentView.findViewById(btnid);
		contentLayout = contentView.findViewById(llid);

		// Only the content area is toggled; the title and the button itself stay visible.
		btnDrag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (contentLayout.getVisibility() == View.VISIBLE) {
							contentLayout.setVisibility(View.GONE);
						} else {
							contentLayout.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	public void setIFloorChangeListener(IitemClickedListener listener) {
		this.listener = listener;
	}

	/**
	 * The three lists are read by the same index, so they must share order and have equal length;
	 * the short-name list must be an ArrayList or the cast throws ClassCastException.
	 */
	public void setData(List<String> mapFloorNameList, List<String> floorSimpNameList, List<String> floorDetailnameList) {
		adapter = new ListviewAdapter(mContext, (ArrayList<String>) floorSimpNameList);
		mapFlList = mapFloorNameList;
		detailFlList = floorDetailnameList;
		horizontalListView.setAdapter(adapter);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 响应item点击变蓝色切换楼层
						if (adapter != null) {
							adapter.setSelectedPosition(position);
							adapter.notifyDataSetChanged();
						}
						// The map floor name, not the short or detail name, is what the listener
						// receives.
						String newFloor = mapFlList.get(position);
						tvTitle.setText(detailFlList.get(position));
						btnDrag.setText((String) adapter.getItem(position));
						if (listener != null) {
							listener.onItemClicked(newFloor);
						}
					}

				});
		// 设置默认楼层
		initFloorView();

		// For example, one floor hides the whole panel and three floors show it; the panel is
		// visible only when two or more floors are supplied.
		if (floorSimpNameList == null || floorSimpNameList.size() < 2) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Index 0 is used because the adapter's selection also starts at 0, so the highlighted item
	 * and the title agree before any click.
	 */
	private void initFloorView() {
		if (adapter != null && adapter.getCount() > 0) {
			String defaultFloor = (String) adapter.getItem(0);
			tvTitle.setText(detailFlList.get(0));
			btnDrag.setText(defaultFloor);
		}
	}

	public interface IitemClickedListener {
		public void onItemClicked(String floorName);
	}

	/**
	 * Forces the horizontal list to exactly w by h pixels.
	 */
	public void measureLayout(int w, int h) {
		if (horizontalListView != null) {
			horizontalListView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		}
	}
}
