/*
 * Stand-in for the app's own HTTP server: category.do, answered from data/posters.json.
 */
package server;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * category.do?method=queryLevelCategoryList&scheduleNo=&shopNo= : the parent categories that hold
 * goods of that schedule in that shop, each with those of its children that hold some, as
 * {"retCode":"0","parentJsonArray":[{categoryNo,categoryName,childJsonArray:[...]}]};
 * {"retCode":"-1"} when there are none.
 */
public class CategoryHandler implements Handler {

	private final DataStore store;

	public CategoryHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		PosterData posters = new PosterData(store);
		JSONArray goods = PosterData.goods(posters.schedule(params.get("shopNo"), params.get("scheduleNo")));
		Set<String> used = new HashSet<>();
		for (int i = 0; i < goods.length(); i++) {
			used.add(goods.getJSONObject(i).optString("categoryNo"));
		}
		JSONArray parents = new JSONArray();
		JSONArray all = posters.categories();
		for (int i = 0; i < all.length(); i++) {
			JSONObject parent = all.getJSONObject(i);
			JSONArray children = new JSONArray();
			JSONArray kids = parent.optJSONArray("children");
			for (int j = 0; kids != null && j < kids.length(); j++) {
				JSONObject child = kids.getJSONObject(j);
				if (used.contains(child.optString("categoryNo"))) {
					children.put(new JSONObject().put("categoryNo", child.optString("categoryNo"))
							.put("categoryName", child.optString("categoryName")));
				}
			}
			if (children.length() > 0) {
				parents.put(new JSONObject().put("categoryNo", parent.optString("categoryNo"))
						.put("categoryName", parent.optString("categoryName")).put("childJsonArray", children));
			}
		}
		if (parents.length() == 0) {
			return PosterData.empty();
		}
		return new JSONObject().put("retCode", "0").put("parentJsonArray", parents).toString();
	}
}
