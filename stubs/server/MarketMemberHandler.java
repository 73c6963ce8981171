/*
 * Stand-in for the app's own HTTP server: marketMember.do, which issues store cards in
 * data/member.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's marketMember.do, method=reg (POST name, IDCard, gender, phoneNo,
 * address, email, siteNo): issues a new store card (the highest card number plus one) at the
 * shop siteNo for the registered phone and binds it to that member.
 * Answers {"ResultFlag":"1","ResultMesg":...,"CardNo":...}, or ResultFlag "0" with the reason.
 */
public class MarketMemberHandler implements Handler {

	private final DataStore store;

	public MarketMemberHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		JSONObject data = store.get("member");
		JSONArray cards = data.getJSONArray("storeCards");
		String idCard = params.getOrDefault("IDCard", "");
		JSONObject member = MemberHandler.find(data.optJSONArray("members"), "mobile", params.getOrDefault("phoneNo", ""));
		JSONObject answer = new JSONObject();
		if (!"reg".equals(params.get("method"))) {
			return answer.put("ResultFlag", "0").put("ResultMesg", "未知的请求").toString();
		}
		if (member == null) {
			return answer.put("ResultFlag", "0").put("ResultMesg", "该手机号尚未注册").toString();
		}
		if (MemberHandler.find(cards, "idCardNo", idCard) != null) {
			return answer.put("ResultFlag", "0").put("ResultMesg", "该身份证号码已办理过会员卡").toString();
		}
		long max = 0;
		for (int i = 0; i < cards.length(); i++) {
			max = Math.max(max, Long.parseLong(cards.getJSONObject(i).getString("memberCardNo")));
		}
		String cardNo = String.valueOf(max + 1);
		cards.put(new JSONObject().put("memberCardNo", cardNo).put("idCardNo", idCard)
				.put("phone", member.getString("mobile")).put("shopNo", params.getOrDefault("siteNo", ""))
				.put("points", 0).put("valid", true).put("name", params.getOrDefault("name", ""))
				.put("gender", params.getOrDefault("gender", "0")).put("address", params.getOrDefault("address", ""))
				.put("email", params.getOrDefault("email", "")));
		member.put("cardNo", cardNo);
		return answer.put("ResultFlag", "1").put("ResultMesg", "注册成功").put("CardNo", cardNo).toString();
	}
}
