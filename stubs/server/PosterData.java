/*
 * Stand-in for the app's own HTTP server: the poster data (data/posters.json) that schedule.do,
 * category.do and scheduleGoods.do answer from.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * posters.json: "pageSize"; "categories" (parents, each with "children"); "shops": shopNo -> its
 * schedules, newest first, each with scheduleNo, scheduleName, scheduleExspire and optional
 * "activities" and "goods" (goods carry the child categoryNo they belong to).
 */
final class PosterData {

	private final JSONObject data;

	PosterData(DataStore store) {
		data = store.get("posters");
	}

	/** The shop's schedules, newest first; empty for a shop without posters. */
	JSONArray schedules(String shopNo) {
		JSONObject shops = data.optJSONObject("shops");
		JSONArray list = shops == null || shopNo == null ? null : shops.optJSONArray(shopNo);
		return list == null ? new JSONArray() : list;
	}

	/** The shop's schedule with that number, or its newest when no number is given; null if none. */
	JSONObject schedule(String shopNo, String scheduleNo) throws Exception {
		JSONArray list = schedules(shopNo);
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			if (scheduleNo == null || scheduleNo.isEmpty() || scheduleNo.equals(s.optString("scheduleNo"))) {
				return s;
			}
		}
		return null;
	}

	JSONArray categories() {
		JSONArray list = data.optJSONArray("categories");
		return list == null ? new JSONArray() : list;
	}

	static JSONArray goods(JSONObject schedule) {
		JSONArray list = schedule == null ? null : schedule.optJSONArray("goods");
		return list == null ? new JSONArray() : list;
	}

	static JSONArray activities(JSONObject schedule) {
		JSONArray list = schedule.optJSONArray("activities");
		return list == null ? new JSONArray() : list;
	}

	/** Page currentPageNo (from 1, the default) of the list, pageSize items a page. */
	JSONArray page(JSONArray all, Map<String, String> params) throws Exception {
		int size = data.optInt("pageSize", 10);
		int page = Math.max(1, Handler.intParam(params, "currentPageNo", 1));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	/** A goods item as the app's parsers read it (the data's own keys, less categoryNo). */
	static JSONObject goodsJson(JSONObject g) throws Exception {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "goodsNo", "goodsName", "picture", "unit", "posterPrice", "memberPrice",
				"promotionType", "promotionDes" }) {
			o.put(key, g.optString(key));
		}
		return o;
	}

	static JSONArray goodsJson(JSONArray goods) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < goods.length(); i++) {
			out.put(goodsJson(goods.getJSONObject(i)));
		}
		return out;
	}

	static String empty() throws Exception {
		return new JSONObject().put("retCode", "-1").toString();
	}
}
