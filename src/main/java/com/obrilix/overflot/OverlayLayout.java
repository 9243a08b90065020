/*
 * Custom overlay that inflates an XML layout, whose root must be a LinearLayout, and floats it
 * above a point on a MapLayout. The constructor adds the view, registers this object with the map
 * layout, then hides it. Pinning sets the map and screen coordinates, passes the map point to an
 * optional loading listener and shows the view. Scrolls shift only the screen point, zoom rebuilds
 * it from the stored map point, and moveOverlayTo centres the view horizontally with its bottom
 * 100px above the point.
 */
package com.obrilix.overflot;

import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miritra.draw.MapLayout;

/**
 * 自定义覆盖物类,在这里面可以定义自己的XML类
 */

public class OverlayLayout implements IMapfloatView {

	public interface ILoadingLayoutListener {
		/**
		 * Called with the map coordinate on every pin, before the layout is shown.
		 */
		void loading(PointF MapCoord);
	}

	private ILoadingLayoutListener	loadingListener;

	public LinearLayout		layoutView;
	public PointF			ScreenCoord;
	public PointF			MapCoord;
	public MapLayout		maplayout;
	protected boolean		isVisible	= false;
	/** 覆盖物所在楼层 */
	public String			dbfile;
	public String			floor;
	int						id;

	public PointF getScreenCoord() {

		return ScreenCoord;
	}

	public void setOnLoadingListener(ILoadingLayoutListener listener) {
		this.loadingListener = listener;
	}

	public PointF getMapCoord() {

		return MapCoord;
	}

	/**
	 * 
	 * @param maplayout 在哪个布局里面显示
	 * @param xmlLayoutId XML布局文件的id
	 */
	public OverlayLayout(MapLayout maplayout, int xmlLayoutId, int id) {
		this.maplayout = maplayout;
		this.id = id;

		this.ScreenCoord = new PointF();
		// Until a pin call, the map coordinate corresponds to the screen origin (0,0).
		MapCoord = maplayout.getMapCoordinateFromScreen(ScreenCoord);

		LayoutInflater inflater = LayoutInflater.from(maplayout.getContext());
		// The cast requires the inflated root to be a LinearLayout, otherwise it throws
		// ClassCastException.
		this.layoutView = (LinearLayout) inflater.inflate(xmlLayoutId, null);
		addToMap();
		hideOverlay();
	}

	@Override
	public void setmaplayout(MapLayout maplayout) {
		this.maplayout = maplayout;
	}

	@Override
	public void addToMap() {
		maplayout.addView(layoutView);
		maplayout.addOverlayLayout(this);
	}

	@Override
	public void initOverlay() {
	}

	@Override
	public void onmeasure() {
		// AT_MOST lets the layout wrap its content up to 3200px in each direction.
		layoutView.measure(View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.AT_MOST));

	}

	@Override
	public void moveOverlayTo() {
		int popupWidth = layoutView.getWidth();
		int popupHeight = layoutView.getHeight();
		int popupLeft = (int) (ScreenCoord.x - popupWidth / 2);
		int popupRight = (int) (ScreenCoord.x + popupWidth / 2);
		// For example, a 200x80 view with the screen point (300,500) is laid out at left 200, top
		// 320, right 400, bottom 400.
		int popupTop = (int) ScreenCoord.y - popupHeight - 100;
		int popupBottom = (int) (ScreenCoord.y) - 100;
		layoutView.layout(popupLeft, popupTop, popupRight, popupBottom);
	}

	@Override
	public void overlayScrollByDistance(float distanceX, float distanceY) {
		// The map point is not updated here, so a later zoom places the view back at the
		// originally pinned map coordinate.
		ScreenCoord.x -= distanceX;
		ScreenCoord.y -= distanceY;
	}

	@Override
	public void hideOverlay() {
		isVisible = false;
		layoutView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showOverlay() {
		if (layoutView.getVisibility() != View.VISIBLE) {
			layoutView.setVisibility(View.VISIBLE);
		}
		this.isVisible = true;
		maplayout.invalidate();
		maplayout.requestLayout();
	}

	@Override
	public void pinAtMapWithMapCoord(PointF pointF) {
		MapCoord = pointF;
		ScreenCoord = maplayout.getScreenCoordinateFromMap(pointF);
		if (loadingListener != null) {
			loadingListener.loading(MapCoord);
		}
		showOverlay();

	}

	public void pinAtMapWithScreenCoord(PointF pointF) {
		// The caller's PointF is kept as is, so later scrolls change that same object in place.
		this.ScreenCoord = pointF;
		this.MapCoord = maplayout.getMapCoordinateFromScreen(pointF);
		if (loadingListener != null) {
			loadingListener.loading(MapCoord);
		}
		showOverlay();
	}

	@Override
	public void OnMapClick(PointF pF) {


	}

	@Override
	public void OnMapScroll(float distanceX, float distanceY) {
		overlayScrollByDistance(distanceX, distanceY);
	}

	@Override
	public void zoom() {
		ScreenCoord = maplayout.getScreenCoordinateFromMap(MapCoord);
	}

	@Override
	public void OnMapchange(String filename, String floorname) {
		// No method in this class sets dbfile or floor; while either is null, every map change
		// hides the layout.
		if (dbfile == null || floor == null) {
			hideOverlay();
		} else if (!dbfile.equals(filename) || !floor.equals(floorname)) {
			hideOverlay();
		}
	}

	@Override
	public boolean isVisible() {
		return isVisible;
	}

}
