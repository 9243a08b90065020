/*
 * Static helpers for hit-testing map points against shop outlines stored as strings of the form
 * "x,y;x,y;...". `parsePoints` turns such a string into a point list, `pointInPolygon` applies
 * even-odd ray crossing to it, and `convertPointsToStr` writes a list back in the same format.
 */
package com.miritra.draw;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolygonTool
{

	/**
	 * 获取点击的商铺（点击发生在地图上）
	 */
	public static String getClickedShopInMap(final List<Map<String, Object>> mcshopList, final PointF mapPoint)
	{
		// 查找区域包含该点的商铺或设施
		if (mcshopList != null)
		{
			// Only entries whose "textStr_key" is "Shop" or "Facilities" are tested. The first
			// match in list order wins, and null means no match or a null list.
			for (int i = 0; i < mcshopList.size(); i++)
			{
				Map<String, Object> shop = mcshopList.get(i);

				if (!("Shop".equals(shop.get("textStr_key")) || "Facilities".equals(shop
						.get("textStr_key"))))
					continue;
				if (pointInPolygon(mapPoint, parsePoints((String) shop.get("path_key"))))
				{
					return (String) shop.get("spot_id_key");
				}
			}
		}
		return null;
	}

	/**
	 * 判断点是否在多边形内
	 * 
	 * @param point
	 * @param polygonPoints
	 */
	public static boolean pointInPolygon(final PointF point, final List<PointF> polygonPoints)
	{

		// Each edge a ray cast toward +x crosses flips `inside`. Only consecutive pairs (i, i+1)
		// form edges, so the list must repeat its first point at the end. For example, with
		// (0,0),(2,0),(2,2),(0,2),(0,0) and point (1,1), only edge (2,0)-(2,2) flips, which gives
		// true.
		boolean inside = false;
		if (polygonPoints == null)
			return false;
		float x = point.x, y = point.y;
		for (int i = 0; i < polygonPoints.size() - 1; i++)
		{

			float x1 = polygonPoints.get(i).x;
			float y1 = polygonPoints.get(i).y;
			float x2 = polygonPoints.get(i + 1).x;
			float y2 = polygonPoints.get(i + 1).y;

			// The half-open range [min, max) skips horizontal edges and counts a shared vertex
			// only once.
			if ((x1 < x && x2 < x) || y < Math.min(y1, y2) || y >= Math.max(y1, y2))
				continue;

			if ((x1 > x && x2 > x))
			{
				inside = !inside;
			} else
			{
				// The x where the edge meets the ray's height. `y2 != y1` holds here, because
				// horizontal edges were skipped above.
				float x0 = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
				if (x0 >= x)
					inside = !inside;
			}
		}

		return inside;

	}

	private static boolean isPolygonContainPoint(final PointF pointF, final List<PointF> vertexPointFs)
	{
		// Same even-odd count as `pointInPolygon`, but in double precision, and only crossings
		// strictly right of the point count.
		int nCross = 0;
		for (int i = 0; i < vertexPointFs.size() - 1; i++)
		{
			PointF p1 = vertexPointFs.get(i);
			PointF p2 = vertexPointFs.get(i + 1);
			if (p1.y == p2.y)
				continue;
			if (pointF.y < Math.min(p1.y, p2.y))
				continue;
			if (pointF.y >= Math.max(p1.y, p2.y))
				continue;
			double x = (double) (pointF.y - p1.y) * (double) (p2.x - p1.x) / (double) (p2.y - p1.y) + p1.x;
			if (x > pointF.x)
				nCross++;
		}

		 if ((nCross % 2) == 1) {
		 return true;
		 } else {
		 return false;
		 }
	}

	/**
	 * Splits on ";" for points and on "," for coordinates. Malformed or empty input throws, for
	 * example `parseFloat("")` on an empty string.
	 */
	public static List<PointF> parsePoints(String polygonStr)
	{
		if (polygonStr == null)
			return null;

		String[] items = polygonStr.split(";");
		ArrayList<PointF> pointList = new ArrayList<PointF>();
		for (int i = 0; i < items.length; i++)
		{
			String[] point = items[i].split(",");
			PointF temp = new PointF(Float.parseFloat(point[0]), Float.parseFloat(point[1]));
			pointList.add(temp);
		}
		return pointList;
	}

	public static String convertPointsToStr(List<PointF> points)
	{
		// Returns an empty string for null or empty input. [(1,2),(3,4)] gives "1.0,2.0;3.0,4.0",
		// which `parsePoints` reads back.
		String pathStr = "";
		if (points == null || points.size() < 1)
			return pathStr;
		boolean flag = false;
		for (PointF pointF : points)
		{
			if (flag)
				pathStr = pathStr + ";";
			pathStr = pathStr + pointF.x + "," + pointF.y;
			flag = true;
		}

		return pathStr;
	}
}
