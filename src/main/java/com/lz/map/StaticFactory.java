package com.lz.map;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Values shared across the map: screen size, the frame of the floor on show and the storage
 * folders.
 */
public class StaticFactory {
	public static int screenWidth;
	public static int screenHeight;

	/** 当前楼层的地图范围（地图坐标），由 DrawDBTool.getMapScale 设置 */
	public static float minMapXCoord = 0;
	public static float minMapYCoord = 0;
	public static float maxMapXCoord = 0;
	public static float maxMapYCoord = 0;

	/** 地图文件根目录，位于外部存储下，首尾带分隔符 */
	public static String dbFileFold = "/VMapBUPT/";
	/** 地点照片目录，相对外部存储 */
	public static String placePhotosFold = "VMapBUPT/PlacePhotos";

	public static void setScreenSize(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}

	public static String getRootDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Map names (file names without ".db") in the folder, sorted; null when the folder is missing.
	 */
	public static String[] getFoldFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return null;
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && name.endsWith(".db"))
				names.add(name.substring(0, name.length() - 3));
		}
		Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}
}
