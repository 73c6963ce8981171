/*
 * Stand-in for the app's own HTTP server: scheduleGoods.do, answered from data/posters.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * scheduleGoods.do (the app also asks for it as "//scheduleGoods.do"), by method:
 * - list&scheduleNo=&shopNo=&categoryNo=[&currentPageNo=] : a page of that schedule's goods of that
 *   category in that shop, with totalItemNum; {"retCode":"-1"} for none.
 * - search (POST name, shopNo) : every goods of the shop's schedules whose name holds the text, each
 *   with its schedule's scheduleExspire; {"retCode":"-1","datalist":[]} for none.
 */
public class ScheduleGoodsHandler implements Handler {

	private final DataStore store;

	public ScheduleGoodsHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		PosterData posters = new PosterData(store);
		String shopNo = params.get("shopNo");
		JSONArray found = new JSONArray();
		if ("search".equals(params.get("method"))) {
			String name = params.getOrDefault("name", "");
			JSONArray schedules = posters.schedules(shopNo);
			for (int i = 0; i < schedules.length(); i++) {
				JSONObject schedule = schedules.getJSONObject(i);
				JSONArray goods = PosterData.goods(schedule);
				for (int j = 0; j < goods.length(); j++) {
					JSONObject g = goods.getJSONObject(j);
					if (!name.isEmpty() && g.optString("goodsName").contains(name)) {
						found.put(PosterData.goodsJson(g).put("scheduleExspire", schedule.optString("scheduleExspire")));
					}
				}
			}
			return new JSONObject().put("retCode", found.length() == 0 ? "-1" : "0").put("datalist", found).toString();
		}
		if (!"list".equals(params.get("method"))) {
			return new JSONObject().put("retCode", "404").toString();
		}
		JSONArray goods = PosterData.goods(posters.schedule(shopNo, params.get("scheduleNo")));
		String categoryNo = params.getOrDefault("categoryNo", "");
		for (int i = 0; i < goods.length(); i++) {
			if (categoryNo.equals(goods.getJSONObject(i).optString("categoryNo"))) {
				found.put(goods.getJSONObject(i));
			}
		}
		if (found.length() == 0) {
			return PosterData.empty();
		}
		return new JSONObject().put("retCode", "0").put("totalItemNum", found.length())
				.put("datalist", PosterData.goodsJson(posters.page(found, params))).toString();
	}
}
