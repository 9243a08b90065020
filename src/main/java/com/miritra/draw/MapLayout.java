/*
 * Shows an indoor map chosen from a set of map database files and keeps its overlays in step with
 * it. The constructor looks for database files in a storage folder. If it finds none, it builds no
 * views, and `isSuccess` stays false. Otherwise `initMainView` stacks a `DrawView` and a
 * `FloatView`, adds a floor drag bar and, when there is more than one file, a spinner, then loads
 * the first file. Every map or floor switch goes through `changedbmap`: `changefloorlist` updates
 * `dbfile` and `floor`, `DrawView` redraws at a computed scale, and each overlay is told the new
 * map. `DrawView` calls back into this layout on touch, scroll and zoom, and those events are
 * passed to the overlay array and both registered overlay lists.
 */
package com.miritra.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrilix.activity.DragView;
import com.obrilix.overflot.OverlayIcon;
import com.obrilix.overflot.OverlayIconArray;
import com.obrilix.overflot.OverlayLayout;
import com.lz.extra.GridView;
import com.lz.map.FloatView;
import com.lz.map.ITouchCallBackHelper;
import com.lz.map.StaticFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import packagetool.MResource;

@SuppressLint("FloatMath")
public class MapLayout extends RelativeLayout implements ITouchCallBackHelper
{
	String TAG = "MapLayout";
	protected DragView dragView;
	protected int CONTROLLRID = 1;

	protected DrawView drawView;
	protected FloatView floatView;
	protected GridView gridView;

	protected String dbfile, floor;

	protected String currentSpotId = "";
	protected String currentSpotName = "";
	private List<String> mapFlList;
	List<String> simpFlList, detailFlList;
	/**
	 * False when no map file was found. No views or overlay array exist then, so `onMeasure` and
	 * `onLayout` return early.
	 */
	boolean isSuccess = false;

	public MapLayout(Context context)
	{
		super(context);
		// The context must be an Activity, because the cast throws a `ClassCastException`
		// otherwise.
		isSuccess = configData2((Activity) context);
		if (!isSuccess)
			return;
		initMainView();
		// This must follow `initMainView`, which creates the overlay array that `hideAll` uses.
		this.hideAll();
	}

	public MapLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		isSuccess = configData2((Activity) context);
		if (!isSuccess)
			return;
		initMainView();
		this.hideAll();
	}

	public float getXOffset()
	{
		return drawView.getxOffset();
	}

	public float getYOffset()
	{
		return drawView.getyOffset();
	}

	/**
	 * 配置应用全局数据（android xml）
	 * 
	 * @param activity
	 */
	private void configData(Activity activity)
	{
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		StaticFactory.screenWidth = metric.widthPixels;
		StaticFactory.screenHeight = metric.heightPixels;

		int dbfileid = MResource.getIdByName(getContext(), "array", "DBFILE_IDS");
		int dbfilename = MResource.getIdByName(getContext(), "array", "DBFILE_NAMES");
		int filepathid = MResource.getIdByName(getContext(), "string", "FILE_PATH");
		dbFileIDArrayStr = getResources().getStringArray(dbfileid);
		dbFileNameArrayStr = getResources().getStringArray(dbfilename);

		if (dbFileIDArrayStr == null || dbFileIDArrayStr.length < 1)
		{
			this.dbfile = null;
			Toast.makeText(activity, "地图数据文件(res/values/configs/DBFILE_NAMES)配置错误", 10000).show();
			return;
		}
		dbfile = dbFileIDArrayStr[0];
		DrawConstants.DEFAULT_DBFILE_NAME = dbFileIDArrayStr[0];

		String rootFoldStr = getResources().getString(filepathid);
		DrawConstants.setRootFold(rootFoldStr);
		String root = StaticFactory.getRootDir();
		DrawConstants.RootDir = root;
		Log.i("map", "存储器:" + root);

		for (int i = 0; i < dbFileIDArrayStr.length; i++)
		{
			DrawDBTool.setupDatabase(activity, root + DrawConstants.DBFolder, dbFileIDArrayStr[i] + ".db");
		}
	}// end configData

	String[] dbFileIDArrayStr, dbFileNameArrayStr;

	/**
	 * 配置应用全局数据（使用数据库配置）
	 * 
	 * @param activity
	 */
	private boolean configData2(Activity activity)
	{
		// Stores the screen size statically; `changedbmap` later passes it to `getMapScale`.
		StaticFactory.setScreenSize(activity);

		String rootDir = StaticFactory.getRootDir();
		String dbFileFold = StaticFactory.dbFileFold;
		DrawConstants.setRootFold(dbFileFold);
		DrawConstants.RootDir = rootDir;

		// Each file in the folder becomes one map choice, and the first one is the default.
		dbFileIDArrayStr = StaticFactory.getFoldFiles(rootDir + DrawConstants.DBFolder);
		if (dbFileIDArrayStr == null || dbFileIDArrayStr.length < 1)
		{
			this.dbfile = null;
			Toast.makeText(activity, "请将地图文件拷贝至手机目录：" + rootDir + DrawConstants.DBFolder, 10000).show();
			return false;
		}
		DrawConstants.DEFAULT_DBFILE_NAME = dbFileIDArrayStr[0];

		DrawDBTool tool = new DrawDBTool(getContext());
		dbFileNameArrayStr = new String[dbFileIDArrayStr.length];
		// Fills `dbFileNameArrayStr` index-aligned with `dbFileIDArrayStr`, so a spinner position
		// maps straight to a file name.
		for (int i = 0; i < dbFileIDArrayStr.length; i++)
		{
			tool.setDBName(dbFileIDArrayStr[i]);
			dbFileNameArrayStr[i] = tool.getMallName();
		}
		return true;
	}// end configData2

	public boolean isSuccess()
	{
		return isSuccess;
	}

	/**
	 * 初始化主视图类
	 */
	@SuppressLint("NewApi")
	protected void initMainView()
	{
		drawView = new DrawView(getContext());
		floatView = new FloatView(getContext(), drawView);
		// `DrawView` reports touches both to the float view and to this layout through the `On*`
		// callbacks below.
		drawView.setFloatViewTouchCallBack(floatView);
		drawView.setMapLayoutTouchCallBack(this);
		drawView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mainViewFrameLayout = new FrameLayout(getContext());
		// The `FrameLayout` draws children in order, so the float view is drawn on top of the map.
		mainViewFrameLayout.addView(drawView);
		mainViewFrameLayout.addView(floatView);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(mainViewFrameLayout, lp);

		// 楼层拖动条
		dragView = new DragView(getContext(), this);
		// 楼层转换拖动条时触发
		dragView.setIFloorChangeListener(new DragView.IitemClickedListener()
		{
			public void onItemClicked(String detailfloorName)
			{
				// The file stays the same here, so `changefloorlist` takes its floor-only branch
				// and stores `detailfloorName` unchanged.
				changedbmap(dbfile, detailfloorName);
			}
		});

		// Must exist before the `changedbmap` call below and before `hideAll`, because both use
		// it.
		overlayPopupViewArray = new OverlayIconArray(this);
		
		// The spinner is only added when there are at least two map files to choose from.
		if (dbFileNameArrayStr != null && dbFileNameArrayStr.length > 1)
		{
			spnMall = new Spinner(getContext());
			LayoutParams lpSpn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpSpn.addRule(ALIGN_PARENT_BOTTOM);
			lpSpn.addRule(ALIGN_PARENT_RIGHT);
			addView(spnMall, lpSpn);

			int layoutId = MResource.getIdByName(getContext(), "layout", "spinner_simple_layout");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), layoutId, dbFileNameArrayStr);
			spnMall.setAdapter(adapter);
			spnMall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Reloads only when the chosen entry differs from the loaded file, so
					// reselecting the current map does nothing.
					if (dbfile != null && dbFileIDArrayStr != null && !dbfile.equals(dbFileIDArrayStr[position]))
					{
						String dbName = dbFileIDArrayStr[position];
						// Passing "null" as the floor makes `changefloorlist` pick the first floor
						// of the new file.
						changedbmap(dbName, "null");
					}
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					Log.i("map", "NONE");
				}
			});
		}

		if (dbFileIDArrayStr != null&&dbFileIDArrayStr.length > 0)
			changedbmap(dbFileIDArrayStr[0], "null");
	}

	Spinner spnMall;

	/**
	 * 切换地图数据库及楼层列表
	 * 
	 * @param filename
	 * @param floorStr
	 *            楼层名称
	 * @return 地图是否发生改变
	 */
	private boolean changefloorlist(String filename, String floorStr)
	{
		/*
		 * 如果地图数据库没有改变
		 */
		if (filename.equals(dbfile) && floorStr.equals(floor))
			return false;

		// 如果地图数据库发生改变
		if (!filename.equals(dbfile))
		{
			// After this, later calls with the same file take the floor-only branch.
			dbfile = filename;

			/*
			 * 获取楼层列表
			 */
			DrawDBTool dbTool = new DrawDBTool(getContext());
			dbTool.setDBName(filename);
			// The result holds three parallel lists under "mapName", "simpName" and "detailName".
			// If it is null, the lists from the previous file are kept.
			HashMap<String, List<String>> map = dbTool.getFloorNames();
			if (map != null)
			{
				// 映射楼层名称
				mapFlList = map.get("mapName");
				simpFlList = map.get("simpName");
				detailFlList = map.get("detailName");

			}
			if (dragView != null)
				dragView.setData(mapFlList, simpFlList, detailFlList);

			/*
			 * 获取地图详细楼层名
			 */
			if (floorStr != null && !floorStr.equals("null"))
			{
				// A name that begins with "Floor" is used directly, for example "Floor2". Any
				// other value is treated as a unit id and resolved to its floor through the
				// database.
				if (floorStr.startsWith("Floor"))
					floor = floorStr;
				else
					floor = dbTool.getFloorNameByUnitId(floorStr);
			} else
				floor = mapFlList.isEmpty() ? null : mapFlList.get(0);
			
			dbTool.close();
		}
		// 如果地图数据库未改变，只切换楼层
		else
		{
			// No lookup is done here; the given string becomes the floor as it is.
			floor = floorStr;
		}

		// True means the file, the floor, or both changed, and the caller must redraw.
		return true;
	}

	/**
	 * 改变地图数据库及底图
	 * 
	 * @param filename
	 * @param mfloor
	 *            楼层名称
	 * @return 是否成功
	 */
	public boolean changedbmap(String filename, String mfloor)
	{
		// False means the same file and floor are already shown, which counts as success and needs
		// no redraw.
		boolean flag = changefloorlist(filename, mfloor);
		/*
		 * 地图未改变
		 */
		if (!flag)
			return true;
		// 地图数据库已转换
		else
		{
			// The floor can be null when the new file has no floors. `dbfile` and `floor` have
			// already been updated when this returns false.
			if (filename == null || filename.equals("null") || floor == null || floor.equals("null"))
				return false;
			DrawDBTool db = new DrawDBTool(getContext());
			// The scale comes from the screen size and the current file and floor.
			float scale = db.getMapScale(StaticFactory.screenWidth, StaticFactory.screenHeight, dbfile, floor);

			if (drawView != null)
				drawView.changedbmap(dbfile, floor, scale);

			/*
			 * 处理地图叠加图层
			 */
			if (overlayPopupViewArray != null)
				overlayPopupViewArray.OnMapchange(dbfile, floor);
			// Every registered overlay gets the new file and floor; `zoom` below then repositions
			// them all.
			for (int j = 0; j < overlayPopupViewlist.size(); j++)
			{
				overlayPopupViewlist.get(j).OnMapchange(dbfile, floor);
			}
			for (int j = 0; j < overlayPopuplayoutlist.size(); j++)
			{
				overlayPopuplayoutlist.get(j).OnMapchange(dbfile, floor);
			}

			zoom();
			return true;
		}

	}

	/**
	 * 重新读取当前地图数据库及楼层（changedbmap 对同一数据库和楼层不做任何事）
	 */
	public boolean reloadmap()
	{
		// Clearing `floor` makes `changefloorlist` see a change. With the same file it takes the
		// floor-only branch and restores `currentFloor`, so the full redraw runs.
		String currentFloor = floor;
		floor = null;
		return changedbmap(dbfile, currentFloor);
	}

	/**
	 * Overlays added here receive every map change, measure, layout, click, scroll and zoom event
	 * this layout forwards.
	 */
	protected List<OverlayIcon> overlayPopupViewlist = new ArrayList<OverlayIcon>();

	public void addOverlayIcon(OverlayIcon object)
	{
		overlayPopupViewlist.add(object);

	}

	protected List<OverlayLayout> overlayPopuplayoutlist = new ArrayList<OverlayLayout>();

	public void addOverlayLayout(OverlayLayout object)
	{
		overlayPopuplayoutlist.add(object);

	}
	public OverlayIconArray overlayPopupViewArray = null;
	
	public void showPopuArray(List<Map<String, Object>> pointlist,String xKey,String yKey, int drawable)
	{
		overlayPopupViewArray.pinAtMapWithMapCoordArray(
				overlayPopupViewArray.getpointArray(
						pointlist, xKey, yKey), drawable);
		
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Nothing to measure when setup failed, because the overlay array was never created.
		if (!isSuccess)
			return;
		overlayPopupViewArray.onmeasure();
		for (int j = 0; j < overlayPopupViewlist.size(); j++)
		{
			overlayPopupViewlist.get(j).onmeasure();
		}
		for (int j = 0; j < overlayPopuplayoutlist.size(); j++)
		{
			overlayPopuplayoutlist.get(j).onmeasure();
		}
		// The map view is measured with the same specs as this layout.
		drawView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * @return 返回当前地图对应的数据库名称
	 */
	public String getDbfile()
	{
		return dbfile;
	}

	/**
	 * @return 返回当前地图的楼层名
	 */
	public String getFloor()
	{
		return floor;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (!isSuccess)
			return;
		// Overlays are repositioned on every layout pass; the `requestLayout` calls in `zoom` and
		// in scrolling lead back here.
		moveOverlayTo();
	}

	/**
	 * @desprition 点击事件在地图上的响应事件
	 * @param x
	 * @param y
	 */
	private void OnClickListener(float x, float y)
	{
		// The touch point is passed to the overlays exactly as `DrawView` reported it.
		PointF pF = new PointF(x, y);
		overlayPopupViewArray.OnMapClick(pF);
		for (int j = 0; j < overlayPopupViewlist.size(); j++)
		{
			overlayPopupViewlist.get(j).OnMapClick(pF);
		}
		for (int j = 0; j < overlayPopuplayoutlist.size(); j++)
		{
			overlayPopuplayoutlist.get(j).OnMapClick(pF);
		}
	}

	private void OnScrollListener(float distanceX, float distanceY)
	{
		overlayScrollByDistance(distanceX, distanceY);
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * The scale and focus point are not used; overlays recompute their positions from the
	 * `DrawView` state in `zoom`.
	 */
	private void OnZoomListener(float scale, float x, float y)
	{
		zoom();
	}

	/**
	 * 获取屏幕坐标
	 * 
	 * @param mapCoord
	 */
	public PointF getScreenCoordinateFromMap(PointF mapCoord)
	{
		PointF screenCoord = new PointF();
		// Applies the bitmap matrix first and then the view offset. For example, with scale 2 and
		// offset (10,5), map point (3,4) becomes (16,13).
		Matrix scaleMatrix = new Matrix(drawView.getBitmapMatrix());
		scaleMatrix.postTranslate(drawView.getxOffset(), drawView.getyOffset());

		float[] point = { mapCoord.x, mapCoord.y };
		scaleMatrix.mapPoints(point);
		screenCoord.x = point[0];
		screenCoord.y = point[1];
		return screenCoord;
	}

	/**
	 * 获取地图坐标
	 * 
	 * @param screenCoord
	 */
	public PointF getMapCoordinateFromScreen(PointF screenCoord)
	{
		PointF mapCoord = new PointF();
		Matrix scaleMatrix = new Matrix();
		// Undoes the screen mapping in reverse order: the offset is removed first, then the
		// inverse matrix is applied. For example, (16,13) becomes (6,8) and then (3,4). If the
		// matrix cannot be inverted, `invert` leaves `tMatrix` as the identity.
		scaleMatrix.preTranslate(-drawView.getxOffset(), -drawView.getyOffset());

		float[] point = { screenCoord.x, screenCoord.y };
		scaleMatrix.mapPoints(point);

		Matrix tMatrix = new Matrix();
		drawView.getBitmapMatrix().invert(tMatrix);
		tMatrix.mapPoints(point);
		mapCoord.x = point[0];
		mapCoord.y = point[1];
		return mapCoord;
	}

	protected void moveOverlayTo()
	{
		overlayPopupViewArray.moveOverlayTo();
		for (int j = 0; j < overlayPopupViewlist.size(); j++)
		{
			overlayPopupViewlist.get(j).moveOverlayTo();
		}
		for (int j = 0; j < overlayPopuplayoutlist.size(); j++)
		{
			overlayPopuplayoutlist.get(j).moveOverlayTo();
		}
	}

	public String getSpotInfoAtMapCoord(PointF mapCoord)
	{
		// Expects map coordinates. The name and id are stored even when the name is empty, so
		// `getspotName` and `getCurrentSpotID` reflect the last query.
		Map<String, String> spotInfo = drawView.getSpotNameAtPoint(mapCoord);
		currentSpotName = spotInfo.get("spotName");
		currentSpotId = spotInfo.get("spotId");

		if (TextUtils.isEmpty(currentSpotName))
		{
			Log.i(TAG, "spotName:名字不存在！");
			return null;
		} else
		{
			Log.i(TAG, "spotName:" + currentSpotName);
			return currentSpotName;
		}
	}

	/**
	 * 获取当前选中位置的名称
	 */
	public String getspotName()
	{
		return currentSpotName;
	}

	public String getCurrentSpotID()
	{
		return currentSpotId;
	}

	public void hideAll()
	{
		overlayPopupViewArray.hideOverlay();
		for (int j = 0; j < overlayPopupViewlist.size(); j++)
		{
			overlayPopupViewlist.get(j).hideOverlay();
		}
		for (int j = 0; j < overlayPopuplayoutlist.size(); j++)
		{
			overlayPopuplayoutlist.get(j).hideOverlay();
		}

	}

	/**
	 * 与地图滚动事件相关的有关图层操作
	 * 
	 * @param distanceX
	 * @param distanceY
	 */
	protected void overlayScrollByDistance(float distanceX, float distanceY)
	{
		// The distances are not used; overlays are recomputed from the current map state, the same
		// way `zoom` does it.
		overlayPopupViewArray.zoom();
		for (int j = 0; j < overlayPopupViewlist.size(); j++)
		{
			overlayPopupViewlist.get(j).zoom();
		}
		for (int j = 0; j < overlayPopuplayoutlist.size(); j++)
		{
			overlayPopuplayoutlist.get(j).zoom();
		}
		this.invalidate();
		this.requestLayout();
	}

	protected void zoom()
	{
		overlayPopupViewArray.zoom();
		for (int j = 0; j < overlayPopupViewlist.size(); j++)
		{
			overlayPopupViewlist.get(j).zoom();
		}
		for (int j = 0; j < overlayPopuplayoutlist.size(); j++)
		{
			overlayPopuplayoutlist.get(j).zoom();
		}
		this.invalidate();
		this.requestLayout();
	}

	public PointF getCenter()
	{
		PointF pF = new PointF();
		// Integer halves of the measured size, so both are 0 before the first measure. A width of
		// 1081 gives 540.
		pF.x = getMeasuredWidth() / 2;
		pF.y = getMeasuredHeight() / 2;
		Log.i(TAG, "getCenter:" + pF.x + "," + pF.y);

		return getMapCoordinateFromScreen(pF);
	}

	public void scrolltopoint(PointF pF)
	{
		Log.i(TAG, "scrolltopoint:" + pF.x + "," + pF.y);
		PointF siteScreenPF = getScreenCoordinateFromMap(pF);
		// Scrolls by the offset between the point's screen position and the view center. For
		// example, screen point (700,400) in a 1080x1920 view gives (160,-560).
		drawView.scrollByDistance(siteScreenPF.x - getMeasuredWidth() / 2, siteScreenPF.y - getMeasuredHeight() / 2);
		overlayScrollByDistance(siteScreenPF.x - getMeasuredWidth() / 2, siteScreenPF.y - getMeasuredHeight() / 2);

	}

	protected FrameLayout mainViewFrameLayout;

	/**
	 * Part of the `ITouchCallBackHelper` contract; map changes need no extra work here.
	 */
	public void OnMapChange(boolean isMapchanged)
	{

	}

	/**
	 * Callbacks from `DrawView`, registered in `initMainView`, that pass touch, zoom and scroll
	 * events on to the overlay handlers.
	 */
	public void OnZoom(float scale, float x, float y)
	{
		OnZoomListener(scale, x, y);

	}

	public void OnTouch(float x, float y)
	{
		OnClickListener(x, y);
	}

	public void OnScroll(float x, float y)
	{
		OnScrollListener(x, y);
	}
}
