package com.miritra.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.lz.extra.GridView;
import com.lz.map.FloatView;

/**
 * The map view that the app's layout holds: MapLayout with a listener for taps and map or floor
 * changes, the demo layer and the grid editor.
 */
public class MapControler extends MapLayout {

	public interface IMapClickListener {
		/** 点击地图，屏幕坐标 */
		public void mapClicked(float x, float y);

		/** 换了地图文件 */
		public void mapChanged();

		/** 同一地图文件换了楼层 */
		public void floorChanged();
	}

	private IMapClickListener mapclicklistener;

	public MapControler(Context context) {
		super(context);
	}

	public MapControler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMapclicklistener(IMapClickListener listener) {
		mapclicklistener = listener;
	}

	public FloatView getFloatView() {
		return floatView;
	}

	/** 在地图之上、覆盖物之下加入网格，并让 DrawView 把手势和地图变化交给它 */
	public void addGridView() {
		gridView = new GridView(getContext(), getHeight());
		gridView.setMapcontroller(this);
		mainViewFrameLayout.addView(gridView);
		drawView.setGridViewTouchCallBack(gridView);
	}

	public GridView getGridView() {
		return gridView;
	}

	public float getScale() {
		return drawView.getScale();
	}

	@Override
	public void OnTouch(float x, float y) {
		super.OnTouch(x, y);
		if (mapclicklistener != null)
			mapclicklistener.mapClicked(x, y);
	}

	@Override
	public void OnMapChange(boolean isMapchanged) {
		super.OnMapChange(isMapchanged);
		if (mapclicklistener == null)
			return;
		if (isMapchanged)
			mapclicklistener.mapChanged();
		else
			mapclicklistener.floorChanged();
	}
}
