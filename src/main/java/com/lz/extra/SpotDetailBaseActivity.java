/*
 * Shows one spot record from a mall database and lets the user edit it, save it or delete it.
 * onCreate reads the spot ID, the database path and, for a new spot, its coordinates and floor
 * from the launching Intent. It then opens DrawDBTool, finds the views, attaches the listeners and
 * fills the fields. Filling either starts a new record under a fresh UUID or loads spotInfo, which
 * also sets the type ID, the removed flag and the photo folder and prefix. The type picker and the
 * camera report back through onActivityResult, keyed by MapActivity.RequestCode ordinals, and
 * commit writes the fields back through updateSpotInfo.
 */
package com.lz.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.extra.MapActivity.RequestCode;
import com.lz.map.StaticFactory;
import com.miritra.draw.DrawDBTool;
import com.miritra.utility.QUtility;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import sortListView.SortListActivity;
import sortListView.SortModel;

public class SpotDetailBaseActivity extends Activity {
	Button backBtn;
	Button modifyBtn;
	View modifyBar;
	Button cancelBtn;
	Button commitBtn;
	Button deleteBtn;

	LinearLayout moreInfoLayout;
	Button moreInfoBtn;

	Button btnType;// 商铺类别
	Button btnCategory;// 商铺类型

	EditText spotIdET;
	EditText DisplayET;
	EditText CompanyNameET;
	EditText spotNumET;
	EditText MapNameET;
	EditText AddressET;
	EditText PhoneET;
	EditText EmailET;
	EditText OpeningTimeET;
	EditText Coord_XET;
	EditText Coord_YET;
	EditText HeightET;
	EditText Remark;
	TextView unitType; // 商铺类别
	TextView categoryType; // 商铺类型

	/**
	 * Type ID to type name, loaded once in onCreate; fillAllViews uses it to turn the stored
	 * UnitTypeID into the label shown.
	 */
	Map<String, String> unitTypeMap;
	/**
	 * The same types as a list of maps with POITypeName and ID keys, which getListData turns into
	 * entries for the picker.
	 */
	List<Map<String, String>> unitTypeList;
	int unitIndex = 0;

	ImageAdapter imageAdapter;
	Button btnTakePhoto;
	Gallery gallery;

	String spotId;
	String xmlContent;
	/**
	 * Copied from the record's Removed column; updateSpotInfo compares it with "3" to decide
	 * whether to overwrite that column.
	 */
	String removed = "";
	String MallDBpath;
	DrawDBTool dbTool;
	String xCoord;
	String yCoord;
	String floor;
	String unitTypeID = "000"; // 商铺类别ID
	String categoryId = "00";// 商铺类型ID
	/**
	 * Stays null for a new spot, and several methods branch on that: fillAllViews skips loading
	 * and generateNewImageFileName derives the photo prefix from the typed fields.
	 */
	Map<String, String> spotInfo;

	/**
	 * Photo folder and file-name prefix shared by the gallery adapter and the camera path, so new
	 * photos match what the gallery lists.
	 */
	String dir;
	String prename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spotdetail_main);
		Intent myIntent = getIntent();
		spotId = myIntent.getStringExtra("spotId");
		MallDBpath = myIntent.getStringExtra("MallDBpath");
		// A non-null X_Coord is what makes fillAllViews treat this as a new spot rather than load
		// one by spotId.
		xCoord = myIntent.getStringExtra("X_Coord");
		yCoord = myIntent.getStringExtra("Y_Coord");
		floor = myIntent.getStringExtra("floorName");
		Log.d("lxr", spotId + "   " + MallDBpath);

		dbTool = new DrawDBTool(this);
		// The database name must be set before the type queries just below and every later dbTool
		// call.
		dbTool.setDBName(MallDBpath);

		unitTypeMap = dbTool.getUnitTypeMap();
		unitTypeList = DrawDBTool.getUnitTypeList(unitTypeMap);

		// Order matters: listeners and filling both dereference the view fields, which stay null
		// until getAllViews has run.
		getAllViews();
		setClickEvent();
		fillAllViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getAllViews() {
		backBtn = findViewById(R.id.BackButton);
		modifyBtn = findViewById(R.id.ModifyButton);
		modifyBar = findViewById(R.id.modify_bar);
		cancelBtn = findViewById(R.id.cancel_button);
		commitBtn = findViewById(R.id.commit_button);
		deleteBtn = findViewById(R.id.deleteButton);

		spotIdET = findViewById(R.id.spotid_text);
		DisplayET = findViewById(R.id.display_text);
		CompanyNameET = findViewById(R.id.company_text);
		spotNumET = findViewById(R.id.spotnum_text);
		MapNameET = findViewById(R.id.mapname_text);
		AddressET = findViewById(R.id.address_text);
		PhoneET = findViewById(R.id.phone_text);
		EmailET = findViewById(R.id.email_text);
		OpeningTimeET = findViewById(R.id.openingtime_text);
		Coord_XET = findViewById(R.id.coord_x_text);
		Coord_YET = findViewById(R.id.coord_y_text);
		Remark = findViewById(R.id.remark_text);
		HeightET = findViewById(R.id.height_text);

		moreInfoLayout = findViewById(R.id.moreInfoLayout);
		moreInfoLayout.setVisibility(View.GONE);
		moreInfoBtn = findViewById(R.id.btnMoreInfo);

		btnType = findViewById(R.id.btnChangeType);
		unitType = findViewById(R.id.unitType);

		btnCategory = findViewById(R.id.btnChangeCategory);
		categoryType = findViewById(R.id.categoryType);

		btnTakePhoto = findViewById(R.id.take_photo);
		gallery = findViewById(R.id.gallery1);
	}

	public void setClickEvent() {
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel drops unsaved edits by reloading the record, then locks the form again.
				fillAllViews();
				disableAllViews();
				modifyBar.setVisibility(View.GONE);
			}
		});

		commitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String display = DisplayET.getText().toString();
				// getText().toString() does not return null here, so the empty check is the one
				// that stops a blank name.
				if (display == null || display.equals("")) {
					Toast.makeText(getApplicationContext(), "名称不能为空！",
							1000).show();
					DisplayET.requestFocus();
					return;
				}

				String companyName = CompanyNameET.getText().toString();
				if (companyName == null || companyName.equals("")) {
					Toast.makeText(getApplicationContext(), "公司不能为空！",
							1000).show();
					CompanyNameET.requestFocus();
					return;
				}

				// Only after both checks pass are the fields written, the form locked and the edit
				// bar hidden.
				updateSpotInfo();
				disableAllViews();
				modifyBar.setVisibility(View.GONE);
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SpotDetailBaseActivity.this)
						.setTitle("警告")
						.setMessage("请问您是否确认删除记录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Log.d("wxq", "delete:" + spotId);
										// The record is deleted on confirm and the screen closes,
										// since nothing is left to show.
										dbTool.deleteSpot(spotId);
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});

		btnType.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(SpotDetailBaseActivity.this,
						SortListActivity.class);
				// The picker gets the type list and answers through onActivityResult, where the
				// ordinal is mapped back to SiteList.
				intent2.putExtra("dataList", (Serializable) getListData());
				startActivityForResult(intent2,
						RequestCode.SiteList.ordinal());
			}
		});

		btnCategory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		moreInfoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent newIntent = new Intent();
				newIntent.setClass(SpotDetailBaseActivity.this,
						MoreInfoActivity.class);
				newIntent.putExtra("unitTypeId", unitTypeID);
				newIntent.putExtra("spotId", spotId);
				// xmlContent is only set once fillMoreInfo has run, so it can be null here for a
				// new spot or an unknown type.
				newIntent.putExtra("xmlContent", xmlContent);
				startActivity(newIntent);
			}
		});

		btnTakePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String sdStatus = Environment.getExternalStorageState();
				// The photo goes to the external root folder, so without mounted storage the
				// camera is not started.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用

					Toast.makeText(getApplicationContext(), "SD卡不可用", 1000)
							.show();
					return;
				}

				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// For a new spot this call also sets dir and prename, which the TakePhoto result
				// needs to rebuild the gallery.
				String filePathString = generateNewImageFileName();
				Uri mUri = Uri.fromFile(new File(filePathString));

				// With EXTRA_OUTPUT the camera writes the full image to this file, so the result
				// handler reads the folder and not the returned Intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
				startActivityForResult(cameraIntent,
						RequestCode.TakePhoto.ordinal());
			}
		});
	}

	public List<SortModel> getListData() {
		List<SortModel> ld = new ArrayList<SortModel>();
		// Each type becomes one entry, with its name shown and its ID carried as extra info; the
		// picker returns them as itemName and extraData.
		for (Map<String, String> map : unitTypeList) {
			SortModel sortModel = new SortModel();
			sortModel.setName(map.get("POITypeName"));
			sortModel.setExtraInfo(map.get("ID"));
			ld.add(sortModel);
		}
		return ld;
	}

	// 新建地点时生成新ID并填入坐标和楼层，否则从数据库读取地点信息
	public void fillAllViews() {
		// New-spot mode: a random UUID becomes the ID, and the passed coordinates and floor are
		// shown locked.
		if (xCoord != null) {
			spotId = UUID.randomUUID().toString();
			spotIdET.setText(spotId);
			spotIdET.setEnabled(false);

			Coord_XET.setText(xCoord);
			Coord_XET.setEnabled(false);

			MapNameET.setText(floor);
			MapNameET.setEnabled(false);

			Coord_YET.setText(yCoord);
			Coord_YET.setEnabled(false);
		} else {
			spotInfo = dbTool.getSpotInfo(spotId);
		}
		// Only a loaded record reaches this block; for a new spot spotInfo is still null, so the
		// other fields stay blank.
		if (spotInfo != null) {
			spotIdET.setText(spotInfo.get("SpotID"));
			DisplayET.setText(spotInfo.get("Display"));
			CompanyNameET.setText(spotInfo.get("CompanyName"));
			spotNumET.setText(spotInfo.get("BoothNum"));
			MapNameET.setText(spotInfo.get("MapName"));
			unitType.setText(spotInfo.get("Type"));
			AddressET.setText(spotInfo.get("Address"));
			PhoneET.setText(spotInfo.get("Phone"));
			EmailET.setText(spotInfo.get("Email"));
			OpeningTimeET.setText(spotInfo.get("OpeningTime"));
			Coord_XET.setText(spotInfo.get("Coord_X"));
			Coord_YET.setText(spotInfo.get("Coord_Y"));
			HeightET.setText(spotInfo.get("Height"));
			Remark.setText(spotInfo.get("image"));
			unitTypeID = spotInfo.get("UnitTypeID");
			removed = spotInfo.get("Removed");
			categoryId = spotInfo.get("CategoryId");
			dir = StaticFactory.getRootDir()
					+ File.separator
					+ StaticFactory.placePhotosFold;

			// Separators are swapped for & so the prefix stays one file name; for example Display
			// "A/B" and BoothNum "12" give "A&B12".
			prename = spotInfo.get("Display").replace(File.separator, "&")
					+ spotInfo.get("BoothNum").replace(File.separator, "&");
			File file = new File(dir);
			// The gallery is only bound when the photo folder already exists, and otherwise it
			// stays empty.
			if (file.exists()) {
				imageAdapter = new ImageAdapter(SpotDetailBaseActivity.this,
						dir, prename);
				gallery.setAdapter(imageAdapter);
			}

			String unitTypeName = unitTypeMap.get(unitTypeID);
			// A type ID not found in unitTypeMap shows a placeholder, and the extra fields are not
			// built for it.
			if (unitTypeName == null || "".equals(unitTypeName)) {
				unitType.setText("查无此类别");
			} else {
				unitType.setText(unitTypeName);
				fillMoreInfo();
			}

		}
	}

	public void fillMoreInfo() {
		// Old rows are cleared first so calling this again does not add duplicates.
		moreInfoLayout.removeAllViews();
		// Field definitions for the current type, used only to turn keys from the MoreInfo XML
		// into display labels.
		List<Map<String, String>> list = dbTool.getPOITypeFields(unitTypeID);
		xmlContent = spotInfo.get("MoreInfo");
		if (xmlContent == null)
			return;
		Log.d("wxq", xmlContent);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The MoreInfo XML is parsed into key-value pairs, and each pair becomes one inflated row
		// in moreInfoLayout.
		Map<String, String> moreInfoMap = QUtility.getMoreInfoMap(xmlContent);

		Set<String> keys = moreInfoMap.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			String value = moreInfoMap.get(key);

			View infoItem = inflater.inflate(R.layout.list_moreinfoitem, null);
			TextView tvName = infoItem
					.findViewById(R.id.item_name_text);
			TextView tvContent = infoItem
					.findViewById(R.id.item_content_text);
			tvName.setText(getChineseName(key, list) + ":");
			tvContent.setText(value);
			moreInfoLayout.addView(infoItem);
		}
	}

	/**
	 * Scans every definition and keeps the Name of the last one whose Field equals field, falling
	 * back to the raw key; for example Field "Area" with Name "Floor area" turns "Area" into
	 * "Floor area".
	 */
	public String getChineseName(String field, List<Map<String, String>> list) {
		String name = field;
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			if (map.get("Field").equals(field)) {
				name = map.get("Name");
			}
		}
		return name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or camera changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// requestCode must be the ordinal of a RequestCode constant, because it indexes straight
		// into values().
		MapActivity.RequestCode rCode = MapActivity.RequestCode.values()[requestCode];
		switch (rCode) {

		case SiteList: {
			// 修改商铺类别
			String itemData = data.getStringExtra("itemName");
			String extraData = data.getStringExtra("extraData");
			// The new type is only held in memory and reaches the database when commit runs
			// updateSpotInfo.
			unitTypeID = extraData;
			unitType.setText(itemData);
			Log.i("xx", unitType.getText() + "," + unitTypeID);
			break;
		}

		case TakePhoto: {
			// The adapter is rebuilt so the gallery lists the file the camera just wrote. dir and
			// prename are set when spotInfo loads, or for a new spot when its photo is named.
			File file = new File(dir);
			if (file.exists()) {
				imageAdapter = new ImageAdapter(SpotDetailBaseActivity.this,
						dir, prename);
				gallery.setAdapter(imageAdapter);
				// A new adapter rereads the folder, so the photo the camera just saved shows up.
				imageAdapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Unlocks only the descriptive fields; the ID, map name and coordinates stay locked.
	 */
	public void enableAllViews() {
		DisplayET.setEnabled(true);
		CompanyNameET.setEnabled(true);
		spotNumET.setEnabled(true);
		AddressET.setEnabled(true);
		PhoneET.setEnabled(true);
		EmailET.setEnabled(true);
		OpeningTimeET.setEnabled(true);
		moreInfoLayout.setVisibility(View.VISIBLE);

		unitType.setEnabled(true);
		btnType.setEnabled(true);
	}

	public void disableAllViews() {
		spotIdET.setEnabled(false);
		DisplayET.setEnabled(false);
		CompanyNameET.setEnabled(false);
		spotNumET.setEnabled(false);
		MapNameET.setEnabled(false);
		AddressET.setEnabled(false);
		PhoneET.setEnabled(false);
		EmailET.setEnabled(false);
		OpeningTimeET.setEnabled(false);

		Coord_XET.setEnabled(false);
		Coord_YET.setEnabled(false);

		Remark.setEnabled(false);

		moreInfoLayout.setVisibility(View.GONE);

		unitType.setEnabled(false);
		btnType.setEnabled(false);
	}

	// 只更新数据库中的内容
	public void updateSpotInfo() {
		// Without an ID there is no row to match, so the update is skipped.
		if (TextUtils.isEmpty(spotId)) {
			Log.d("wxq", "无spotId,放弃更新");
			return;
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("Display", DisplayET.getText().toString());
		contentValues.put("CompanyName", CompanyNameET.getText().toString());
		contentValues.put("BoothNum", spotNumET.getText().toString());
		contentValues.put("MapName", MapNameET.getText().toString());
		// The type is stored twice, as the label text under Type and as the ID under UnitTypeID.
		contentValues.put("Type", unitType.getText().toString());
		contentValues.put("Address", AddressET.getText().toString());
		contentValues.put("Phone", PhoneET.getText().toString());
		contentValues.put("Email", EmailET.getText().toString());
		contentValues.put("OpeningTime", OpeningTimeET.getText().toString());
		contentValues.put("Coord_X", Coord_XET.getText().toString());
		contentValues.put("Coord_Y", Coord_YET.getText().toString());
		contentValues.put("image", Remark.getText().toString());
		contentValues.put("UnitTypeID", unitTypeID);
		contentValues.put("Height", HeightET.getText().toString());
		// A Removed value of "3" is kept; any other value is written back as "1".
		if (!removed.equals("3")) {
			contentValues.put("Removed", "1");
		}

		// Success is judged by the count dbTool returns: above zero counts as updated.
		int resultCode = dbTool.updateSpotInfo(spotId, contentValues);
		if (resultCode > 0) {
			Toast.makeText(getApplicationContext(), "更新成功！", 1000).show();
		} else {
			Toast.makeText(getApplicationContext(), "更新失败！", 1000).show();
		}
	}

	protected void onDestroy() {
		if (dbTool != null) {
			// The database helper is closed along with the screen; dbTool can be null if onCreate
			// did not get that far.
			dbTool.close();
		}
		super.onDestroy();
	}

	/**
	 * Picks the first free name with suffix _1, _2 and so on, e.g. Display "A/B" and BoothNum "12"
	 * give A&B12_1.jpg, or A&B12_2.jpg if that file exists. A new spot, with no spotInfo, takes the
	 * name and number typed so far.
	 */
	protected String generateNewImageFileName() {
		String separator = File.separator;
		String imagesDir = StaticFactory.getRootDir()
				+ separator
				+ StaticFactory.placePhotosFold;
		File fileDir = new File(imagesDir);
		// The folder is created before any name is chosen, so the camera can write into it.
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		String filePath = "";
		// The base name is prename, which the gallery lists, so it finds the new photo.
		if (spotInfo == null) {
			dir = imagesDir;
			prename = DisplayET.getText().toString().replace(separator, "&")
					+ spotNumET.getText().toString().replace(separator, "&");
		}
		String path = imagesDir + File.separator + prename;
		int i = 0;
		// Numbering starts at 1 and stops at the first name not yet on disk.
		do {
			i++;
			filePath = path + "_" + i + ".jpg";
			File datafile = new File(filePath);
			if (!datafile.exists()) {
				break;
			}
		} while (true);
		return filePath;
	}
}
