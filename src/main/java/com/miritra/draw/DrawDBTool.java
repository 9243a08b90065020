/*
 * Reads and writes one SQLite map file. Each public call opens the file through open() and closes
 * it before it returns, so callers never pair an open with a close. query turns result rows into
 * column-to-text maps, and first, objects and the getters build on it. The update, insert and
 * delete helpers use the same open-per-call pattern. setDBName changes both this tool's file and
 * the shared current name that tools created later start with; setupDatabase creates a missing
 * file from a script in assets.
 */
package com.miritra.draw;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lz.map.StaticFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes one map file, <external storage><DBFolder><name>.db. A tool never given a
 * name uses the current one, DrawConstants.DATABASE_NAME, which setDBName keeps.
 */
public class DrawDBTool {
	/**
	 * Limits InfoTable rows to spots that also have a Draw row whose TextStr is 'Facilities'.
	 * getwclist and getwcNUM append it after an AND.
	 */
	private static final String FACILITY_SPOTS = "SpotID IN (SELECT SpotId FROM Draw WHERE TextStr = 'Facilities')";

	/**
	 * Read on every open(), so a setDBName between two calls sends the next call to the other
	 * file.
	 */
	private String dbName;

	public DrawDBTool(Context context) {
		// The name is taken once, here. A later setDBName on another tool changes the shared name
		// but not this tool's file.
		dbName = DrawConstants.DATABASE_NAME;
	}

	/** 指定地图文件名（不含 .db），并记为当前地图文件 */
	public void setDBName(String name) {
		dbName = name;
		// Writing the static name makes every DrawDBTool built after this one open the same file;
		// getMapScale and getwclist rely on this when they switch files.
		DrawConstants.DATABASE_NAME = name;
	}

	/** Each call opens the file and closes it before returning. */
	private SQLiteDatabase open() {
		// OPEN_READWRITE without the create flag fails on a missing file rather than making an
		// empty one; setupDatabase is what creates files.
		return SQLiteDatabase.openDatabase(StaticFactory.getRootDir() + DrawConstants.DBFolder + dbName + ".db", null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/** Nothing stays open between calls, so there is nothing left to close. */
	public void close() {
	}

	/** 查询结果，每行为列名到文本值的映射 */
	List<Map<String, String>> query(String sql, String... args) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A null argument matches no row, as "= NULL" does in SQL; rawQuery refuses to bind it.
		if (Arrays.asList(args).contains(null))
			return rows;
		SQLiteDatabase db = open();
		// Values are read with getString, so numbers come back as text; an Outdoor of 1 arrives as
		// "1", which is why isOutdoor compares strings.
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				// Keys are the result's column names, aliases included, such as "num" in
				// getwclist.
				for (int i = 0; i < c.getColumnCount(); i++)
					row.put(c.getColumnName(i), c.getString(i));
				rows.add(row);
			}
		} finally {
			// The cursor and the database are closed in the finally block, so they are released
			// even when reading a row throws.
			c.close();
			db.close();
		}
		return rows;
	}

	private String first(String column, String sql, String... args) {
		List<Map<String, String>> rows = query(sql, args);
		// Null covers three cases: no row, a NULL value, and a column that the SQL does not
		// select.
		return rows.isEmpty() ? null : rows.get(0).get(column);
	}

	private static List<Map<String, Object>> objects(List<Map<String, String>> rows) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, String> row : rows)
			list.add(new HashMap<String, Object>(row));
		return list;
	}

	public String getMallName() {
		return first("Name", "SELECT Name FROM Mall");
	}

	public boolean isOutdoor() {
		// A missing Mall row gives null from first, and "1".equals(null) is false, so that case
		// counts as indoor.
		return "1".equals(first("Outdoor", "SELECT Outdoor FROM Mall"));
	}

	/** 楼层列表：mapName（地图楼层名）、simpName（简称）、detailName（全称），按 SEQ 排序 */
	public HashMap<String, List<String>> getFloorNames() {
		ArrayList<String> mapNames = new ArrayList<String>();
		ArrayList<String> simpNames = new ArrayList<String>();
		ArrayList<String> detailNames = new ArrayList<String>();
		// The three lists stay parallel: index i in each belongs to the same floor row, in the
		// order QUERY_FLOORS returns.
		for (Map<String, String> row : query(DrawConstants.QUERY_FLOORS)) {
			mapNames.add(row.get("MapName"));
			simpNames.add(row.get("SimpName"));
			detailNames.add(row.get("DetailName"));
		}
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		map.put("mapName", mapNames);
		map.put("simpName", simpNames);
		map.put("detailName", detailNames);
		return map;
	}

	/** 单元所在楼层 */
	public String getFloorNameByUnitId(String unitId) {
		// The "?" is appended to QUERY_UNIT_INFO, so that constant has to end exactly where the
		// bound unit ID belongs.
		return first("MapName", DrawConstants.QUERY_UNIT_INFO + "?", unitId);
	}

	/**
	 * Puts the floor's frame into StaticFactory and returns the scale that fits it in width x
	 * height.
	 */
	public float getMapScale(int width, int height, String dbfile, String floor) {
		// This also becomes the shared current file name for tools created afterwards.
		setDBName(dbfile);
		List<Map<String, String>> rows = query(DrawConstants.QUERY_FRAME, floor);
		// With no frame row the scale is 1, and StaticFactory keeps the frame of whichever floor
		// was read before.
		if (rows.isEmpty())
			return 1;
		Map<String, String> frame = rows.get(0);
		StaticFactory.minMapXCoord = Float.parseFloat(frame.get("MinX"));
		StaticFactory.minMapYCoord = Float.parseFloat(frame.get("MinY"));
		StaticFactory.maxMapXCoord = Float.parseFloat(frame.get("MaxX"));
		StaticFactory.maxMapYCoord = Float.parseFloat(frame.get("MaxY"));
		// The smaller of the two ratios makes the whole frame fit. For a 1080 x 1920 view and a
		// frame from 0..1000 by 0..500, min(1.08, 3.84) gives 1.08. A NULL bound makes
		// Float.parseFloat throw.
		return Math.min(width / (StaticFactory.maxMapXCoord - StaticFactory.minMapXCoord),
				height / (StaticFactory.maxMapYCoord - StaticFactory.minMapYCoord));
	}

	public List<Map<String, Object>> getSiteNames(String floor) {
		return objects(query("SELECT SpotID, CompanyName, Coord_X, Coord_Y FROM InfoTable WHERE MapName = ?", floor));
	}

	/** 本楼层的设施类别及数量（Type, num） */
	public List<Map<String, Object>> getwclist(String dbfile, String floor) {
		setDBName(dbfile);
		// COUNT is aliased "num", so each row holds "Type" and "num" and is ordered by Type.
		return objects(query("SELECT Type, COUNT(*) AS num FROM InfoTable WHERE MapName = ? AND " + FACILITY_SPOTS
				+ " GROUP BY Type ORDER BY Type", floor));
	}

	/** 本楼层某类设施及其坐标 */
	public List<Map<String, Object>> getwcNUM(String floor, String type) {
		return objects(query("SELECT SpotID, Display, Coord_X, Coord_Y FROM InfoTable WHERE MapName = ? AND Type = ? AND "
				+ FACILITY_SPOTS, floor, type));
	}

	public String getunityid(String spotId) {
		return first("UnitID", DrawConstants.QUERY_SPOT_INFO + "?", spotId);
	}

	/** 地点的全部字段；没有该地点时为 null */
	public Map<String, String> getSpotInfo(String spotId) {
		List<Map<String, String>> rows = query(DrawConstants.QUERY_SPOT_INFO + "?", spotId);
		// Only the first row is returned when several rows share the SpotID.
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** 地点轮廓 "polygon"；没有轮廓时为空映射 */
	public Map<String, String> getSpotOutlineInfo(String spotId) {
		Map<String, String> outline = new HashMap<String, String>();
		Map<String, String> info = getSpotInfo(spotId);
		String polygon = info == null ? null : info.get("polygon");
		// An empty polygon string counts the same as none.
		if (polygon != null && polygon.length() > 0)
			outline.put("polygon", polygon);
		return outline;
	}

	/** 类别 ID 到类别名 */
	public Map<String, String> getUnitTypeMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps ID order, which getUnitTypeList then preserves. A repeated ID
		// keeps its last name.
		for (Map<String, String> row : query("SELECT ID, POITypeName FROM POIType ORDER BY ID"))
			map.put(row.get("ID"), row.get("POITypeName"));
		return map;
	}

	/**
	 * Each entry becomes its own two-key map ("ID", "POITypeName"), in the iteration order of the
	 * given map.
	 */
	public static List<Map<String, String>> getUnitTypeList(Map<String, String> unitTypeMap) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> entry : unitTypeMap.entrySet()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("ID", entry.getKey());
			item.put("POITypeName", entry.getValue());
			list.add(item);
		}
		return list;
	}

	/** 类别的字段：ID, Field, Name, ComboMode, ListSource */
	public List<Map<String, String>> getPOITypeFields(String unitTypeId) {
		return query(DrawConstants.QUERY_POITYPE_FIELDS, unitTypeId);
	}

	public int updateSpotInfo(String spotId, ContentValues values) {
		return update("InfoTable", "SpotID = ?", spotId, values);
	}

	/** The spot's shape row (Type 2) only; its label row keeps its place. */
	public int updateDraw(String spotId, ContentValues values) {
		return update("Draw", "SpotId = ? AND Type = 2", spotId, values);
	}

	private int update(String table, String where, String spotId, ContentValues values) {
		SQLiteDatabase db = open();
		try {
			// Returns the number of rows changed, which is 0 when nothing matches the spot.
			return db.update(table, values, where, new String[] { spotId });
		} finally {
			db.close();
		}
	}

	public int updateMoreInfo(String spotId, String xmlContent) {
		ContentValues values = new ContentValues();
		values.put("MoreInfo", xmlContent);
		return updateSpotInfo(spotId, values);
	}

	/** 删除地点的信息和图形，返回删除的信息行数 */
	public int deleteSpot(String spotId) {
		SQLiteDatabase db = open();
		try {
			// Draw rows are deleted first, and their count is not part of the result.
			db.delete("Draw", "SpotId = ?", new String[] { spotId });
			return db.delete("InfoTable", "SpotID = ?", new String[] { spotId });
		} finally {
			db.close();
		}
	}

	public long addSpotToDraw(ContentValues values) {
		return insert("Draw", values);
	}

	/** 新行的 rowid，失败时为 -1 */
	public long addSpotToInfoTable(ContentValues values) {
		return insert("InfoTable", values);
	}

	private long insert(String table, ContentValues values) {
		SQLiteDatabase db = open();
		try {
			return db.insert(table, null, values);
		} finally {
			db.close();
		}
	}

	/** 把地点坐标记入室外坐标表 */
	public void addCoord2Outdoor(String spotId) {
		SQLiteDatabase db = open();
		try {
			// Copies the spot's current coordinates. If InfoTable has no row for the spot, nothing
			// is inserted.
			db.execSQL("INSERT INTO outdoor (SpotID, Coord_X, Coord_Y) SELECT SpotID, Coord_X, Coord_Y FROM InfoTable WHERE SpotID = ?",
					new Object[] { spotId });
		} finally {
			db.close();
		}
	}

	/**
	 * Creates dir/file from the schema in assets (schema.sql) when the file is missing; an existing
	 * file is left as it is.
	 */
	public static void setupDatabase(Activity activity, String dir, String file) {
		File dbFile = new File(dir, file);
		// An existing file is never opened here, whatever it contains.
		if (dbFile.exists())
			return;
		// The folder is made first because openOrCreateDatabase cannot create the file inside a
		// directory that does not exist.
		new File(dir).mkdirs();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("schema.sql"), "UTF-8"));
			StringBuilder statement = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;) {
				// Only lines that start with "--" are skipped; a comment that follows SQL on the
				// same line stays in the statement.
				if (line.startsWith("--"))
					continue;
				statement.append(line).append('\n');
				// Lines accumulate until one ends with ";" once trimmed, so a statement may span
				// several lines. Text after the last ";" is never executed.
				if (line.trim().endsWith(";")) {
					database.execSQL(statement.toString());
					statement.setLength(0);
				}
			}
			reader.close();
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception, and the database is still
			// closed in the finally block.
			throw new IllegalStateException("schema.sql", e);
		} finally {
			database.close();
		}
	}
}
