/*
 * Reads the classpath resource config.xml, keeps the text of its rootpath and serverpath elements
 * in a static map, and serves them through getRootpath and getServerpath. Both getters go through
 * getPathmap, which loads the file only while the cache is empty.
 */
package cn.solletra.app.activity.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 配置参数
 */
public class ConfigUtils {

	private static Map<String, String> map = new HashMap<String, String>();

	/**
	 * 获取配置信息
	 */
	private static Map<String, String> getServerPathMap() {

		InputStream inStream=ConfigUtils.class.getClassLoader().getResourceAsStream("config.xml");
		return parseXml(inStream);
	}

	/**
	 * 解析XML
	 * 
	 * @param xmlInStream
	 */
	private static Map<String, String> parseXml(InputStream xmlInStream) {

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xmlInStream, "utf-8");
			int eventCode = parser.getEventType();
			Map<String, String> dataMap = null;
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created on START_DOCUMENT, the first event the parser reports, so
					// the put calls below have a target.
					dataMap = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					// 获取服务器路径
					if ("rootpath".equals(tagName)
							|| "serverpath".equals(tagName)) {
						// nextText reads the element's text and moves past it; a repeated tag
						// overwrites the earlier value.
						dataMap.put(parser.getName(), parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventCode = parser.next();
			}
			return dataMap;

		} catch (Exception e) {
			// A parse or read failure is printed and the method falls through to return null,
			// while the finally block still closes the stream.
			e.printStackTrace();
		} finally {
			try {
				xmlInStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取路径集合
	 */
	private static Map<String, String> getPathmap() {

		// If the file yields no entries, the cache stays empty and the next call reads config.xml
		// again.
		if (map.size() == 0) {
			// 图片&接口服务器路径
			Map<String, String> serverPathMap = getServerPathMap();
			map.putAll(serverPathMap);
		}

		return map;
	}

	public static final String getRootpath() {
		return getPathmap().get("rootpath");
	}

	public static final String getServerpath() {
		return getPathmap().get("serverpath");
	}

}
