/*
 * Stand-in for the app's server: version.do answers the latest version of data/home.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * version.do?method=serverVersion : the highest versionCode as retCode, with its name and notes:
 * {"retCode":"2","versionName":"1.1","updateContent":"..."}; {"retCode":"-1"} when none is known.
 */
public class VersionHandler implements Handler {

	private final DataStore store;

	public VersionHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		JSONArray versions = store.get("home").optJSONArray("versions");
		JSONObject latest = null;
		for (int i = 0; versions != null && i < versions.length(); i++) {
			JSONObject v = versions.getJSONObject(i);
			if (latest == null || v.getInt("versionCode") > latest.getInt("versionCode")) {
				latest = v;
			}
		}
		if (latest == null) {
			return new JSONObject().put("retCode", "-1").toString();
		}
		return new JSONObject().put("retCode", String.valueOf(latest.getInt("versionCode")))
				.put("versionName", latest.optString("versionName"))
				.put("updateContent", latest.optString("updateContent")).toString();
	}
}
