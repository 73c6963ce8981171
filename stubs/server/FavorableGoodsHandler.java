/*
 * Stand-in for the app's coupon service (favorableGoods.do), which can't be had: answers from
 * data/coupons.json, kept in memory while the server runs.
 */
package server;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * favorableGoods.do, by its "method":
 * - list&shopNo=S[&currentPageNo=N] : the shop's coupons, pageSize a page, with the total:
 *   {"retCode":"0","totalItemNum":7,"datalist":[{articleCode, articleName, offAmount, thumbnailImgUrl,
 *   couponCode, ruleDescript, expireDate "start-end"}]}, or {"retCode":"-1"} when the shop has none.
 * - download&markNo=M&articleCode=A&couponCode=C : issues the member a new coupon number, once per
 *   coupon: {"ResultFlag":"1","CouponNo":"880004","ResultMesg":"..."}, otherwise ResultFlag "0" and why.
 * - isCouponUsed (POST) markNo, couponNoStr "A,B", couponState : which of the member's given
 *   numbers are in that state ("0" used, "1" not yet): {"retCode":"0","datalist":[{"CouponNo":"A"}]},
 *   or {"retCode":"-1"} for none.
 * - mycoupon&mobile=M : every coupon issued to the member: {"retCode":"0","datalist":[{couponGroupCode,
 *   couponNo, goodsNo, goodsName, couponRule, couponPrice, photoPath, expireDate "yyyy.MM.dd",
 *   couponFlag "1" usable or "0" used}]}, or {"retCode":"-1"} for none.
 */
public class FavorableGoodsHandler implements Handler {

	private final DataStore store;

	public FavorableGoodsHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		JSONObject data = store.get("coupons");
		String method = params.getOrDefault("method", "");
		switch (method) {
		case "list":
			return list(data, params);
		case "download":
			return download(data, params);
		case "isCouponUsed":
			return couponState(data, params);
		case "mycoupon":
			return myCoupons(data, params.getOrDefault("mobile", ""));
		default:
			return new JSONObject().put("retCode", "-1").toString();
		}
	}

	private String list(JSONObject data, Map<String, String> params) throws Exception {
		String shopNo = params.getOrDefault("shopNo", "");
		JSONArray coupons = data.optJSONArray("coupons");
		JSONArray shopCoupons = new JSONArray();
		for (int i = 0; coupons != null && i < coupons.length(); i++) {
			if (shopNo.equals(coupons.getJSONObject(i).optString("shopNo"))) {
				shopCoupons.put(coupons.getJSONObject(i));
			}
		}
		if (shopCoupons.length() == 0) {
			return new JSONObject().put("retCode", "-1").toString();
		}
		int pageSize = data.optInt("pageSize", 10);
		int page = Math.max(1, Handler.intParam(params, "currentPageNo", 1));
		JSONArray datalist = new JSONArray();
		for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, shopCoupons.length()); i++) {
			JSONObject c = shopCoupons.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : new String[] { "articleCode", "articleName", "offAmount", "thumbnailImgUrl", "couponCode",
				"ruleDescript", "expireDate" }) {
				item.put(key, c.optString(key));
			}
			datalist.put(item);
		}
		return new JSONObject().put("retCode", "0").put("totalItemNum", shopCoupons.length())
			.put("datalist", datalist).toString();
	}

	private String download(JSONObject data, Map<String, String> params) throws Exception {
		String markNo = params.getOrDefault("markNo", "");
		String couponCode = params.getOrDefault("couponCode", "");
		JSONObject coupon = coupon(data, couponCode);
		JSONObject answer = new JSONObject().put("ResultFlag", "0");
		if (markNo.isEmpty()) {
			return answer.put("ResultMesg", "请先登录").toString();
		}
		if (coupon == null || !coupon.optString("articleCode").equals(params.getOrDefault("articleCode", ""))) {
			return answer.put("ResultMesg", "该优惠券不存在").toString();
		}
		JSONArray issued = issued(data);
		for (int i = 0; i < issued.length(); i++) {
			JSONObject one = issued.getJSONObject(i);
			if (markNo.equals(one.optString("markNo")) && couponCode.equals(one.optString("couponCode"))) {
				return answer.put("ResultMesg", "您已领取过该优惠券").toString();
			}
		}
		long no = data.optLong("nextCouponNo", 880001);
		data.put("nextCouponNo", no + 1);
		issued.put(new JSONObject().put("couponNo", String.valueOf(no)).put("markNo", markNo)
			.put("couponCode", couponCode).put("used", false));
		return answer.put("ResultFlag", "1").put("CouponNo", String.valueOf(no)).put("ResultMesg", "领取成功").toString();
	}

	private String couponState(JSONObject data, Map<String, String> params) throws Exception {
		String markNo = params.getOrDefault("markNo", "");
		List<String> asked = Arrays.asList(params.getOrDefault("couponNoStr", "").split(","));
		String state = params.getOrDefault("couponState", "0");
		JSONArray issued = issued(data);
		JSONArray datalist = new JSONArray();
		for (int i = 0; i < issued.length(); i++) {
			JSONObject one = issued.getJSONObject(i);
			String oneState = one.optBoolean("used") ? "0" : "1";
			if (markNo.equals(one.optString("markNo")) && asked.contains(one.optString("couponNo"))
				&& state.equals(oneState)) {
				datalist.put(new JSONObject().put("CouponNo", one.optString("couponNo")));
			}
		}
		if (datalist.length() == 0) {
			return new JSONObject().put("retCode", "-1").toString();
		}
		return new JSONObject().put("retCode", "0").put("datalist", datalist).toString();
	}

	private String myCoupons(JSONObject data, String mobile) throws Exception {
		JSONArray issued = issued(data);
		JSONArray datalist = new JSONArray();
		for (int i = 0; i < issued.length(); i++) {
			JSONObject one = issued.getJSONObject(i);
			JSONObject coupon = coupon(data, one.optString("couponCode"));
			if (!mobile.equals(one.optString("markNo")) || coupon == null) {
				continue;
			}
			String phase = coupon.optString("expireDate");
			datalist.put(new JSONObject()
				.put("couponGroupCode", coupon.optString("couponCode"))
				.put("couponNo", one.optString("couponNo"))
				.put("goodsNo", coupon.optString("articleCode"))
				.put("goodsName", coupon.optString("articleName"))
				.put("couponRule", coupon.optString("ruleDescript"))
				.put("couponPrice", coupon.optString("offAmount"))
				.put("photoPath", coupon.optString("thumbnailImgUrl"))
				.put("expireDate", phase.substring(phase.indexOf('-') + 1))
				.put("couponFlag", one.optBoolean("used") ? "0" : "1"));
		}
		if (datalist.length() == 0) {
			return new JSONObject().put("retCode", "-1").toString();
		}
		return new JSONObject().put("retCode", "0").put("datalist", datalist).toString();
	}

	private static JSONObject coupon(JSONObject data, String couponCode) throws Exception {
		JSONArray coupons = data.optJSONArray("coupons");
		for (int i = 0; coupons != null && i < coupons.length(); i++) {
			if (couponCode.equals(coupons.getJSONObject(i).optString("couponCode"))) {
				return coupons.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray issued(JSONObject data) throws Exception {
		if (data.optJSONArray("issued") == null) {
			data.put("issued", new JSONArray());
		}
		return data.getJSONArray("issued");
	}
}
