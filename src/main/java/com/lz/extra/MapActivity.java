/*
 * Shows an interactive map and connects its buttons, tap overlays and grid editor to a site
 * database. onCreate stops early unless the map control loads. Otherwise setAllButton wires the
 * search, clear and facility controls and the tap overlays, and addGridViewSwitch adds a checkbox
 * that creates the grid editor on first use. Each lookup opens a new DrawDBTool on the map's
 * current db file and floor, so results follow whichever map was loaded last. A site picked in the
 * sorted list returns through onActivityResult as "x,y" text, which is then pinned and scrolled
 * to. Grid modes can write an edited outline back to the selected spot's rows.
 */
package com.lz.extra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.overflot.OverlayIcon;
import com.obrilix.overflot.OverlayLayout;
import com.lz.map.FloatView;
import com.miritra.draw.DrawConstants;
import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sortListView.SortListActivity;
import sortListView.SortModel;

@SuppressLint("NewApi")
public class MapActivity extends Activity {
	/**
	 * Requests are sent with ordinal() and decoded with values()[requestCode], so reordering these
	 * constants changes the code each request uses.
	 */
	public enum RequestCode{
		SiteList, BarCode_Locate, Collect, TakePhoto
	}
	String TAG = "MapActivity";
	protected MapControler mapLayout;
	protected Button facilityButton, searchButton, clearButton;
	protected ListView facilityListView;
	protected List<Map<String, Object>> wclist;
	SimpleAdapter facilityadapter;
	protected String mallName = "";

	/**
	 * The marker icon and the popup layout are always pinned together, both on a map tap and for a
	 * search result.
	 */
	OverlayIcon overlaypointer;
	OverlayLayout overlaylayout;
	String spotName = "";
	GridView gridView;
	public CheckBox cbGridview;
	protected SeekBar gridSeekBar;
	protected LinearLayout liMode;
	protected Spinner modeSpinner;
	protected TextView tvScale;
	/**
	 * waitTime is the double-press window for the back key in milliseconds. touchTime is the
	 * previous press and starts at 0, so the first press always falls outside the window.
	 */
	long waitTime = 2000L;
	long touchTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mapLayout = findViewById(R.id.MapPlugin1);

		// If the layout has no map control or it failed to load, no listener is attached and the
		// bare layout is shown.
		if (mapLayout == null || !mapLayout.isSuccess()) {
			return;
		}

		setAllButton();
		addGridViewSwitch();

		FloatView fView = mapLayout.getFloatView();
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Draws two circles and a thick line, filled red, on the map's floating layer under the
		// given keys at fixed coordinates.
		fView.addCircle("hah", 100, 100, 100, p);
		fView.addCircle("sds", 20, 20, 100, p);
		fView.addLine("asdas", 0, 0, 1000, 1000, 50, p);
	}

	private void setAllButton() {
		facilityButton = findViewById(R.id.btn_mapfacility);
		searchButton = findViewById(R.id.btn_mapsearch);
		clearButton = findViewById(R.id.btn_mapclear);
		facilityListView = findViewById(R.id.lv_facilitys);

		// The facility list starts hidden; the facility button toggles it.
		facilityListView.setVisibility(View.INVISIBLE);

		// Network calls on the main thread are only logged, while any VM-policy violation is
		// logged and then ends the process.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmpolicy);

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MapActivity.this, SortListActivity.class);
				// Casting to Serializable works because getListData returns an ArrayList.
				intent.putExtra("dataList",(Serializable) getListData());
				startActivityForResult(intent,
						RequestCode.SiteList.ordinal());
			}

		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mapLayout.hideAll();
				facilityListView.setVisibility(View.INVISIBLE);
			}

		});

		facilityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is reloaded from the database each time it is opened, so it matches the
				// current floor.
				if (facilityListView.getVisibility() == View.VISIBLE) {
					facilityListView.setVisibility(View.INVISIBLE);
				}
				else {
					addOrUpdateFacilitylist();
					facilityListView.setVisibility(View.VISIBLE);
				}
			}
		});
		addPopLayout();
	}

	/**
	 * Each site row becomes a SortModel named from CompanyName, with extra info "x,y" built from
	 * Coord_X and Coord_Y. onActivityResult splits that same format. A missing value becomes the
	 * text "null" through concatenation.
	 */
	public List<SortModel> getListData(){
		List<SortModel> ld = new ArrayList<SortModel>();
		DrawDBTool dbTool = new DrawDBTool(this);
		dbTool.setDBName(mapLayout.getDbfile());
		List<Map<String, Object>> nameList = dbTool.getSiteNames(mapLayout.getFloor());
		for(Map<String, Object> map : nameList){
			SortModel sortModel = new SortModel();
			sortModel.setName(map.get("CompanyName")+"");
			sortModel.setExtraInfo(map.get("Coord_X") + "," + map.get("Coord_Y"));
			ld.add(sortModel);
		}
		return ld;
	}
	private void addOrUpdateFacilitylist() {
		DrawDBTool dbTool = new DrawDBTool(this);
		dbTool.setDBName(mapLayout.getDbfile());
		// wclist is kept in a field because the item click listener below looks up the clicked row
		// by position in it.
		wclist = dbTool.getwclist(mapLayout.getDbfile(), mapLayout.getFloor());
		dbTool.close();

		facilityadapter = new SimpleAdapter(this, wclist,
				R.layout.facilitylayout, new String[] { "Type", "num" },
				new int[] { R.id.tv_facility, R.id.tv_facility_num });

		facilityListView.setAdapter(facilityadapter);
		facilityadapter.notifyDataSetChanged();

		facilityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DrawDBTool dbTool = new DrawDBTool(MapActivity.this);
				dbTool.setDBName(mapLayout.getDbfile());
				// The clicked row's Type selects every facility of that type on the current floor.
				// They are shown as icon popups at their Coord_X/Coord_Y, and the list is then
				// hidden.
				List<Map<String, Object>> mywcList = dbTool.getwcNUM(mapLayout.getFloor(), wclist.get(position).get("Type").toString());
				mapLayout.showPopuArray(mywcList, "Coord_X", "Coord_Y", R.drawable.icon);
				facilityListView.setVisibility(View.INVISIBLE);
				dbTool.close();
			}
		});

		facilityListView.setVisibility(View.VISIBLE);

	}

	private void addPopLayout(){
		overlaypointer = new OverlayIcon(mapLayout,
				R.drawable.mapmarker, 0.8f, true, Color.WHITE);

		overlaylayout = new OverlayLayout(mapLayout, R.layout.layoutover,
				Color.WHITE);
		// Runs when the popup layout is loaded at a map point. It fills the title, decides the
		// change-map button's visibility and sets up the add and detail buttons.
		overlaylayout.setOnLoadingListener(new OverlayLayout.ILoadingLayoutListener() {

			@Override
			public void loading(PointF pF) {
				TextView titleView = overlaylayout.layoutView
						.findViewById(R.id.tv_overtitle);
				Button btn = overlaylayout.layoutView
						.findViewById(R.id.btn_changemap);
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String spotID = mapLayout.getCurrentSpotID();
						DrawDBTool dbTool = new DrawDBTool(MapActivity.this);
						dbTool.setDBName(mapLayout.getDbfile());
						String unitId = dbTool.getunityid(spotID);
						// The unit's database path is external storage root + DBFolder + unitId +
						// ".db". The map switches only if that file exists, and the floor is
						// passed as the literal text "null".
						File dbFile = new File(Environment.getExternalStorageDirectory()
								+ DrawConstants.DBFolder + unitId + ".db");
						if (!dbFile.exists()) {
							if(TextUtils.isEmpty(spotID))
								Toast.makeText(MapActivity.this, "没有地图哦11！",
										Toast.LENGTH_LONG).show();
							else
								Toast.makeText(MapActivity.this, "没有地图哦！",
									Toast.LENGTH_LONG).show();
						}
						else
							changeDBmap(unitId, "null");
					}
				});

				// spotName is stored in a field that addSpotDetailButton reads, so it must be set
				// before that call below.
				spotName = mapLayout.getSpotInfoAtMapCoord(
						overlaylayout.MapCoord);
				String currentSpotId = mapLayout.getCurrentSpotID();
				
				DrawDBTool dbTool = new DrawDBTool(MapActivity.this);
				dbTool.setDBName(mapLayout.getDbfile());
				String unitId = dbTool.getunityid(currentSpotId);
				File dbFile = new File(Environment.getExternalStorageDirectory()
						+ DrawConstants.DBFolder + unitId + ".db");
				// The change-map button appears only when the current spot's unit database is
				// present on storage.
				if (!dbFile.exists()) {
					btn.setVisibility(View.GONE);
				}
				else{
					btn.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(spotName)) {					
					titleView.setText(spotName);
				} 
				else {
					titleView.setText("未定义地点");
				}
				addAddSpotButton();
				addSpotDetailButton();
			}
		});
		mapLayout.setMapclicklistener(new MapControler.IMapClickListener() {

			@Override
			public void mapClicked(float x, float y) {
				// The marker and the popup are pinned at the same tapped screen point.
				overlaypointer.pinAtMapWithScreenCoord(new PointF(x, y));
				overlaylayout.pinAtMapWithScreenCoord(new PointF(x, y));
			}

			@Override
			public void mapChanged() {				
				// Reads the mall name from the newly loaded database and shows it as the title, as
				// changeDBmap does.
				String newdb = mapLayout.getDbfile();
				DrawDBTool dbTool = new DrawDBTool(MapActivity.this);
				dbTool.setDBName(newdb);
				mallName = dbTool.getMallName();
				MapActivity.this.setTitle(mallName );
			}

			@Override
			public void floorChanged() {
			}
		});
	}

	private void addSpotDetailButton() {
		Button btn = overlaylayout.layoutView
				.findViewById(R.id.btn_spotdetail);
		// The detail button appears only for a named spot; an undefined spot hides it.
		if (!TextUtils.isEmpty(spotName)) {
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent newIntent = new Intent();					
					newIntent.setClass(MapActivity.this, SpotDetailActivity.class);
					newIntent.putExtra("spotId", mapLayout.getCurrentSpotID());
					newIntent.putExtra("MallDBpath", mapLayout.getDbfile());
					startActivity(newIntent);
				}
			});
		}
		else
			btn.setVisibility(View.GONE);
		
	}
	private void addAddSpotButton() {
		Button btn = overlaylayout.layoutView
				.findViewById(R.id.btn_addspot);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent();					
				newIntent.setClass(MapActivity.this, AddSpotActivity.class);
				newIntent.putExtra("floorName", mapLayout.getFloor());
				newIntent.putExtra("spotId", mapLayout.getCurrentSpotID());
				newIntent.putExtra("MallDBpath", mapLayout.getDbfile());
				// Map coordinates are passed as strings made by concatenation, for example 12.5
				// becomes "12.5".
				newIntent.putExtra("X_Coord", overlaylayout.MapCoord.x + "");
				newIntent.putExtra("Y_Coord", overlaylayout.MapCoord.y + "");
				startActivity(newIntent);
			}
		});
		
	}

	/* 处理Activity回传资料的显示方式 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != RESULT_OK)
			return;
		// Maps the returned code back to its enum by ordinal; a code outside the enum would throw.
		RequestCode rCode = MapActivity.RequestCode.values()[requestCode];
		switch (rCode) {
		
		case SiteList:
			String extraData = data.getStringExtra("extraData");
			// For example, "12.5,40" gives PointF(12.5, 40), which is used as a map coordinate for
			// both overlays and then scrolled into view.
			String[] array = extraData.split(",");
			PointF pointF = new PointF(Float.parseFloat(array[0]), Float.parseFloat(array[1]));
			overlaypointer.pinAtMapWithMapCoord(pointF);
			overlaylayout.pinAtMapWithMapCoord(pointF);
			mapLayout.scrolltopoint(pointF);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			// 当两次返回按键时间间隔大于2000毫秒时，不退出，并提示一次。
			// 当两次返回按键时间间隔小于2000毫秒时，退出应用
			long currentTime = System.currentTimeMillis();
			// Example: a press at t=10000 against touchTime 0 gives 10000 ≥ 2000, so only the
			// prompt appears. A second press at 11500 gives 1500 < 2000, so the process exits.
			// touchTime is updated either way, so a later press after a long pause prompts again.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			} else {
				System.exit(0);
			}
			touchTime = currentTime;
			// Returning true consumes every back press, so the activity is never finished the
			// default way.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void changeDBmap(String file, String floor) {
		// The map is switched first so that getDbfile below returns the new file for the title
		// lookup.
		mapLayout.changedbmap(file, floor);
		DrawDBTool dbTool = new DrawDBTool(MapActivity.this);
		dbTool.setDBName(mapLayout.getDbfile());
		mallName = dbTool.getMallName();
		MapActivity.this.setTitle(mallName );
	}
	
	private void addGridViewSwitch() {
		cbGridview = findViewById(R.id.cb_gridview);
		cbGridview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking before any grid exists does nothing, because gridView is still null.
				if (isChecked) {
					showGridView();
				}
				else if(MapActivity.this.gridView != null){
					MapActivity.this.gridView.hideGridView();
					if (MapActivity.this.gridSeekBar != null) {
						MapActivity.this.gridSeekBar.setVisibility(View.INVISIBLE);
					}
					if (MapActivity.this.tvScale != null) {
						MapActivity.this.tvScale.setVisibility(View.INVISIBLE);
					}
					if(MapActivity.this.liMode != null)
						MapActivity.this.liMode.setVisibility(View.INVISIBLE);
					
				}
				
			}
		});
	}
	private void showGridView(){
		// The first check creates the grid and its controls; later checks only show them again.
		if (this.gridView == null) {
			mapLayout.addGridView();
			// gridView must be assigned before addSeekBar, which reads its cell lengths.
			this.gridView = mapLayout.getGridView();
			addScale();
			addModeSpinner();
			addSeekBar();
		}
		else{
			this.gridView.showGridView();
			if(tvScale != null)
				tvScale.setVisibility(View.VISIBLE);
			if(liMode != null)
				liMode.setVisibility(View.VISIBLE);
			if(gridSeekBar != null)
				gridSeekBar.setVisibility(View.VISIBLE);
			
		}
		
	}
	private void addSeekBar() {
		gridSeekBar = findViewById(R.id.seekbar_size);
		gridSeekBar.setVisibility(View.VISIBLE);
		if(this.gridView != null) {
			gridSeekBar.setProgress(this.gridView.getCellLength());
			gridSeekBar.setMax(this.gridView.getMaxCellLength());
		}
		
		gridSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is used directly as the grid size, so the leftmost position passes 0.
				gridView.setGridSize(progress);
				
			}
		});
		
	}

	private void addScale() {
		tvScale = findViewById(R.id.tv_scale);
		tvScale.setBackgroundColor(Color.LTGRAY);
		tvScale.setVisibility(View.VISIBLE);
	}

	private void addModeSpinner(){
		liMode = findViewById(R.id.liner_mode);
		liMode.setVisibility(View.VISIBLE);
		modeSpinner = findViewById(R.id.spinner_mode);
		String[] mItems = getResources().getStringArray(
				R.array.mod_simple);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinnerlayout, mItems);
		
		modeSpinner.setAdapter(adapter);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				modeChanged(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.i("map","NONE");
				
			}
		});
	}

	private void modeChanged(int n){
		// Mode 1 needs a selected spot; without one, the spinner is reset to mode 0.
		if(n==1 && TextUtils.isEmpty(mapLayout.getCurrentSpotID())){
			Toast.makeText(this, "请选择对应的商铺再做修改", 1000).show();
			// setSelection(0) fires onItemSelected again, which calls modeChanged(0) and so passes
			// mode 0 to the grid.
			modeSpinner.setSelection(0);
			return;
		}
		// Mode 3 asks for confirmation: confirming writes the outline, and cancelling returns to
		// mode 0. Mode 4 reloads the map. Every other position, including 1 when a spot is
		// selected, goes to the grid's changeMode.
		if(n==3){ 
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("确定修改轮廓？")
		       .setPositiveButton("确定",new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateOutLine();
					}
				})
		       .setNegativeButton("取消",new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						modeSpinner.setSelection(0);
					}
				});
			dialog.show();
		}
		else if(4 == n){
			mapLayout.reloadmap();
		}
		else{
			gridView.changeMode(n);
		}

	}

	/**
	 * Writes the grid outline to the selected spot in two tables: first the info row, then its
	 * draw path. It requires both a spot and a non-empty outline.
	 */
	private void updateOutLine() {
		String spotId = mapLayout.getCurrentSpotID();
		if (spotId == null || spotId.equals("")) {
			Toast.makeText(this, "请先选择对应的商铺绘制并生成轮廓后再提交！", 1000).show();
			modeSpinner.setSelection(0);
			return;
		}
		String polygonStr = gridView.getOutLineStr();
		if (polygonStr == null || polygonStr.equals("")) {
			Toast.makeText(this, "请先绘制并生成轮廓后再提交！", 1000).show();
			modeSpinner.setSelection(0);
			return;
		}
		ContentValues infoTableValues = new ContentValues();
		infoTableValues.put("polygon", polygonStr);
		// The info row receives the polygon text together with the value "8" in Removed.
		infoTableValues.put("Removed", "8");		
		DrawDBTool dbTool = new DrawDBTool(this);
		dbTool.setDBName(mapLayout.getDbfile());
		int resultCode = dbTool.updateSpotInfo(spotId, infoTableValues);
		// A positive result from updateSpotInfo counts as success. On failure the method returns
		// before touching Draw and leaves the spinner on mode 3.
		if (resultCode > 0) {
			Toast.makeText(this, spotId + "更新InfoTable成功！", 1000).show();
		}
		else{
			Toast.makeText(this, spotId + "更新InfoTable失败！", 1000).show();
			return;
		}
		
		ContentValues drawValues = new ContentValues();
		drawValues.put("Path", polygonStr);
		resultCode = dbTool.updateDraw(spotId, drawValues);
		if (resultCode > 0) {
			Toast.makeText(this, spotId + "更新Draw成功！", 1000).show();
			
		}
		else{
			Toast.makeText(this, spotId + "更新Draw失败！", 1000).show();
		}	
		// The spinner returns to mode 0 after the Draw update, whether it succeeded or not.
		modeSpinner.setSelection(0);
	}
}
