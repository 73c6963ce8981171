/*
 * Stand-in for the app's own HTTP server: schedule.do, answered from data/posters.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * schedule.do, by method:
 * - posterWithActivityListWithGoodsList&shopNo=&scheduleNo= : the shop's schedule (its newest when
 *   no number is given) with all its activities and the first page of its goods. Success carries no
 *   retCode (the app's parser takes any retCode as a failure); {"retCode":"-1"} when the shop has no
 *   such schedule. totalItemNum counts activities and goods, as the app counts both kinds of rows.
 * - queryScheduleGoodsList&shopNo=&scheduleNo=&currentPageNo= : that page of the schedule's goods.
 * - list&shopNo=[&currentPageNo=] : a page of the shop's schedules; {"retCode":"-1"} for none.
 */
public class ScheduleHandler implements Handler {

	private final DataStore store;

	public ScheduleHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		PosterData posters = new PosterData(store);
		String shopNo = params.get("shopNo");
		String method = params.getOrDefault("method", "");
		JSONObject answer = new JSONObject();
		if ("list".equals(method)) {
			JSONArray all = posters.schedules(shopNo);
			if (all.length() == 0) {
				return PosterData.empty();
			}
			JSONArray datalist = new JSONArray();
			JSONArray page = posters.page(all, params);
			for (int i = 0; i < page.length(); i++) {
				JSONObject s = page.getJSONObject(i);
				datalist.put(new JSONObject().put("scheduleNo", s.optString("scheduleNo"))
						.put("scheduleName", s.optString("scheduleName"))
						.put("scheduleExspire", s.optString("scheduleExspire")));
			}
			return answer.put("retCode", "0").put("totalItemNum", all.length()).put("datalist", datalist).toString();
		}
		JSONObject schedule = posters.schedule(shopNo, params.get("scheduleNo"));
		JSONArray goods = PosterData.goods(schedule);
		if ("queryScheduleGoodsList".equals(method)) {
			answer.put("scheduleExspire", schedule == null ? "" : schedule.optString("scheduleExspire"));
			return answer.put("goodsJsonArray", PosterData.goodsJson(posters.page(goods, params))).toString();
		}
		if (!"posterWithActivityListWithGoodsList".equals(method)) {
			return new JSONObject().put("retCode", "404").toString();
		}
		if (schedule == null) {
			return PosterData.empty();
		}
		JSONArray activities = new JSONArray();
		JSONArray acts = PosterData.activities(schedule);
		for (int i = 0; i < acts.length(); i++) {
			JSONObject a = acts.getJSONObject(i);
			JSONObject o = new JSONObject();
			for (String key : new String[] { "activityNo", "activityName", "activityPicture", "activityTime",
					"activityDesc" }) {
				o.put(key, a.optString(key));
			}
			activities.put(o);
		}
		answer.put("scheduleNo", schedule.optString("scheduleNo"))
				.put("scheduleExspire", schedule.optString("scheduleExspire"))
				.put("totalItemNum", acts.length() + goods.length())
				.put("activityJsonArray", activities)
				.put("goodsJsonArray", PosterData.goodsJson(posters.page(goods, params)));
		return answer.toString();
	}
}
