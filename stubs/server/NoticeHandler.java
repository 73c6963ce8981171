/*
 * Stand-in for the app's own server: notice.do, computed from data/push.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * notice.do?method=list&version=N : the newest push notice of data/push.json ("notices", each with
 * version, title, content, publishTime) when its version is greater than N, as NotifyService reads it:
 * {"retCode":"0","maxVersion":V,"datalist":[{"title":..,"content":..,"publishTime":..}]};
 * otherwise {"retCode":"-1"}.
 */
public class NoticeHandler implements Handler {

	private final DataStore store;

	public NoticeHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		int version = Handler.intParam(params, "version", 0);
		JSONArray notices = store.get("push").optJSONArray("notices");
		JSONObject newest = null;
		for (int i = 0; notices != null && i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			if (newest == null || n.optInt("version") > newest.optInt("version")) {
				newest = n;
			}
		}
		JSONObject answer = new JSONObject();
		if (newest == null || newest.optInt("version") <= version) {
			answer.put("retCode", "-1");
			return answer.toString();
		}
		JSONObject item = new JSONObject();
		item.put("title", newest.optString("title"));
		item.put("content", newest.optString("content"));
		item.put("publishTime", newest.optString("publishTime"));
		answer.put("retCode", "0");
		answer.put("maxVersion", newest.optInt("version"));
		answer.put("datalist", new JSONArray().put(item));
		return answer.toString();
	}
}
