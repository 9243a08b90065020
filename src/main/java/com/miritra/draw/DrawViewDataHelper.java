/*
 * Builds DrawView's shape list for one floor. All Render rows are loaded first, keyed by ID. Then
 * the floor's Draw rows are read in ID order, and each row's Path is parsed into points. The row's
 * RenderId selects its render entry, and the shape and row fields are wrapped in a map keyed by
 * DrawView's constants. The constructor's setDBName also changes the shared current file name.
 */
package com.miritra.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.miritra.shape.MapShape;
import com.miritra.shape.MapText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a floor's Draw rows, with their Render rows, into the shape maps that DrawView renders.
 * Draw.Type: 1 line, 2 polygon, 3 label at the first point of Path.
 */
public class DrawViewDataHelper {
	private static final String TEXT_SIZE_KEY = "text_size";
	private static final Float DEFAULT_TEXT_SIZE = 12f;
	private final DrawDBTool dbTool;
	private final String floor;
	private final Typeface typeface = Typeface.DEFAULT;

	public DrawViewDataHelper(Context context, String floor, String dbName) {
		this.floor = floor;
		dbTool = new DrawDBTool(context);
		dbTool.setDBName(dbName);
	}

	public List<Map<String, Object>> getShapeList() {
		Map<String, Map<String, Object>> renders = new HashMap<String, Map<String, Object>>();
		// Rows that share a RenderId get the same render map object, so its paints are shared
		// between those shapes.
		for (Map<String, String> row : dbTool.query(DrawConstants.QUERY_RENDER_ITEMS))
			renders.put(row.get("ID"), render(row));

		List<Map<String, Object>> shapeList = new ArrayList<Map<String, Object>>();
		for (Map<String, String> row : dbTool.query(DrawConstants.QUERY_DRAW_ITEMS + "? ORDER BY ID", floor)) {
			// The Path is parsed for every row type; a label uses only its first point.
			List<PointF> points = PolygonTool.parsePoints(row.get("Path"));
			Map<String, Object> item = renders.get(row.get("RenderId"));
			if (item == null) {
				// no Render row (a spot added on the phone): DrawView's default paints
				item = new HashMap<String, Object>();
				item.put(DrawView.RENDER_STYLE_KEY, String.valueOf(DrawView.RENDER_STYLE_BOTH));
				item.put(TEXT_SIZE_KEY, DEFAULT_TEXT_SIZE);
			}
			MapShape shape;
			// Any Type other than "3" or "2", for example "1", becomes an open line.
			if ("3".equals(row.get("Type")))
				shape = new MapText(row.get("TextStr"), points.get(0), (Float) item.get(TEXT_SIZE_KEY));
			else
				shape = new MapShape(points, "2".equals(row.get("Type")));

			Map<String, Object> m = new HashMap<String, Object>();
			m.put(DrawView.SHAPE_KEY, shape);
			// A NULL Visible is treated as "1".
			m.put(DrawView.VISIBLE_KEY, row.get("Visible") == null ? "1" : row.get("Visible"));
			m.put(DrawView.RENDER_KEY, item);
			m.put(DrawView.SPOT_ID_KEY, row.get("SpotId"));
			m.put(DrawView.PATH_KEY, row.get("Path"));
			m.put(DrawView.TEXT_KEY, row.get("TextStr"));
			shapeList.add(m);
		}
		return shapeList;
	}

	private Map<String, Object> render(Map<String, String> row) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(DrawView.RENDER_STYLE_KEY, row.get("Style"));
		if (row.get("FillColor") != null) {
			Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
			fill.setStyle(Paint.Style.FILL);
			// Color.parseColor throws IllegalArgumentException on a colour string it does not
			// recognise.
			fill.setColor(Color.parseColor(row.get("FillColor")));
			fill.setTypeface(typeface);
			item.put(DrawView.PAINT_FILL_KEY, fill);
		}
		if (row.get("StrokeColor") != null) {
			Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setColor(Color.parseColor(row.get("StrokeColor")));
			// With no StrokeWidth the stroke is 1 wide.
			stroke.setStrokeWidth(row.get("StrokeWidth") == null ? 1 : Float.parseFloat(row.get("StrokeWidth")));
			item.put(DrawView.PAINT_STROKE_KEY, stroke);
		}
		// With no TextSize the size is 12 map units.
		item.put(TEXT_SIZE_KEY, row.get("TextSize") == null ? DEFAULT_TEXT_SIZE : Float.parseFloat(row.get("TextSize")));
		return item;
	}

	/** 地点名称（InfoTable.Display），没有时为空串 */
	public String getSpotName(String spotId) {
		Map<String, String> info = dbTool.getSpotInfo(spotId);
		// Returns an empty string both for an unknown spot and for a NULL Display.
		return info == null || info.get("Display") == null ? "" : info.get("Display");
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void close() {
		dbTool.close();
	}
}
