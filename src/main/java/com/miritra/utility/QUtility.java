package com.miritra.utility;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class QUtility {
	/**
	 * "<Unit><Field>value</Field>...</Unit>" to Field -> value, in document order. No XML, or
	 * XML that does not parse, gives an empty map.
	 */
	public static Map<String, String> getMoreInfoMap(String xml) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (xml == null || xml.trim().length() == 0)
			return map;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2)
					map.put(parser.getName(), parser.nextText());
			}
		} catch (Exception e) {
			map.clear();
		}
		return map;
	}
}
