/*
 * Stand-in for the app's server: banner.do answers the banner list of data/home.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** banner.do?method=list : {"bannerList":[{"normalImg":..,"bigImg":..}, ...]} */
public class BannerHandler implements Handler {

	private final DataStore store;

	public BannerHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		JSONArray banners = store.get("home").optJSONArray("banners");
		return new JSONObject().put("bannerList", banners == null ? new JSONArray() : banners).toString();
	}
}
