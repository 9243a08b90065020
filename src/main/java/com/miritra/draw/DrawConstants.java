/*
 * Holds the shared storage folders, database names, SQL query text and service URL prefixes used
 * by the map drawing code. Query strings ending in "= " expect the caller to append a value, while
 * those containing "?" expect a bound argument. The folder paths are mutable statics derived from
 * SdCardFolder, so setRootFold must run before DBFolder or ImagesFolder are read for a new root to
 * take effect.
 */
package com.miritra.draw;

public class DrawConstants {
	public static String RootDir = "/storage/sdcard0";
	public static String DATABASE_NAME = "";
	public static String DEFAULT_DBFILE_NAME="c00fe2e3-daee-4ef9-9572-244ea3d36ae4";
	public static final int DATABASE_VERSION = 1;
	public static String DATABASE_PATH = "";
	/**
	 * The caller appends the map id after "= ".
	 */
	public static final String QUERY_DRAW_ITEMS = "SELECT * FROM Draw WHERE Mapid = ";
	public static final String QUERY_RENDER_ITEMS = "SELECT * FROM Render ";
	public static final String QUERY_SPOT_INFO = "SELECT * FROM InfoTable WHERE SpotID = ";
	public static final String QUERY_UNIT_INFO = "SELECT * FROM InfoTable WHERE UnitID = ";
	public static final String QUERY_FLOORS = "SELECT * FROM Floors order by SEQ";
	/**
	 * The map name is passed as the bound argument for "?".
	 */
	public static final String QUERY_FRAME = "select * from Floors where MapName=?";
	public static final String QUERY_BoothNums = "select distinct boothNum from infotable";
	public static final String QUERY_POITYPE_FIELDS = "SELECT POIField.ID AS ID,POIField.Field AS Field,Name,ComboMode,ListSource FROM "
			+ "POITypeField,POIField WHERE POIField.ID = POITypeField.FieldID AND POITypeID = ?";
	// 坐标查询
	public static final String QUERY_COORD = "select * from outdoor ";

	// 类别查询
	public static final String QUERY_CATEGORY = "select * from category";
	public static final String DATABASE_COLLECT="enroll";

	public static String SdCardFolder = "/VMapBUPT/";

	/**
	 * Computed once, when the class loads, from the initial SdCardFolder; assigning SdCardFolder
	 * directly leaves this and DBFolder stale.
	 */
	public static String ImagesFolder = SdCardFolder + "images/";
	public static String DBFolder = SdCardFolder + "DBfile/";

	// 统一versionkey
	public static final String VERSION_KEY="version_key";
	
	public static final String VERSION_VALUE="1";	
    //enroll数据统一接口
	public static final String ENROLL_PREFIX="http://203.0.113.1:8080";
	// 搜索接口
	public static final String SEARCH_PREFIX="http://203.0.113.2:8080";
	//路径规划接口
	public static final String ROUTE_PREFIX="http://203.0.113.2:55535";
	/**
	 * The root must end with a separator, because the subfolder names are appended as is:
	 * "/data/x/" gives "/data/x/DBfile/".
	 */
	public static void setRootFold(String root){
		SdCardFolder = root;
		DBFolder = SdCardFolder + "DBfile/";
		ImagesFolder = SdCardFolder + "images/";
	}
}
