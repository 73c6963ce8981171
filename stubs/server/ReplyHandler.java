/*
 * Stand-in for the app's server: reply.do keeps the feedback of the settings page in
 * data/reply.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * reply.do (POST method=save, content, mobile, brand, version): adds the feedback to "replies" and
 * answers {"retCode":"0"}; {"retCode":"-1"} for another method, or a content that is empty or
 * longer than "maxLength".
 */
public class ReplyHandler implements Handler {

	private final DataStore store;

	public ReplyHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		JSONObject reply = store.get("reply");
		String content = params.getOrDefault("content", "");
		if (!"save".equals(params.get("method")) || content.isEmpty()
				|| content.length() > reply.optInt("maxLength", 500)) {
			return new JSONObject().put("retCode", "-1").toString();
		}
		JSONArray replies = reply.optJSONArray("replies");
		if (replies == null) {
			replies = new JSONArray();
			reply.put("replies", replies);
		}
		replies.put(new JSONObject().put("content", content).put("mobile", params.getOrDefault("mobile", ""))
				.put("brand", params.getOrDefault("brand", "")).put("version", params.getOrDefault("version", "")));
		return new JSONObject().put("retCode", "0").toString();
	}
}
