/*
 * Stand-in for the app's own HTTP server: member.do, answered from data/member.json.
 */
package server;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's member.do (also reached as "//member.do"): members, store cards and
 * prepaid cards of data/member.json, changed in memory as the app calls. Where the real server
 * would send a text message, the message is printed on System.out.
 * Answers {"retCode":...} (login adds "shopNo"; serviceCall answers {"tel"}; mtkInfo answers
 * {"ResultFlag","BalanceAmt","CardStatus","EndDate"}), by the "method" parameter:
 * - login(mobile,password): the card number, "-2" without a card, "-1" for a wrong phone or
 *   password; shopNo = the member's first shop (saveDefaultShop).
 * - serviceCall: the service phone.
 * - getBackPwd(mobile,imsi): texts the password; "-1" if not registered.
 * - applyVerifyCode(mobile[,flag=reg]): texts a fresh code and answers it; "-1" for a bad phone
 *   or, with flag=reg, a registered one; "-5" if asked again for the phone within a minute.
 * - reg(mobile,password,email,receiveFlag): "0", or "-1" if registered.
 * - updatePwd(mobile,password): "0", or "-1" for an unknown phone.
 * - saveDefaultShop(mobile,firstCityNo,firstStoreNo): "0", or "-1" for an unknown phone.
 * - storeMemberInfo(memberCardNo): the card's points, "-3" for an unknown or invalid card.
 * - getBindingMemberCardInfo(memberCardNo): "0" with memberCardNo, idCardNo, phone, shopNo, or
 *   "-3" for an unknown or invalid card.
 * - updateUserState(mobile,idCardNo,memberCardNo,shopNo): binds the card, "1"; "-1" if the
 *   member, card or ID card don't match.
 * - unBinding(mobile,memberCardNo): "0", or "-1" if that card isn't the member's.
 * - mtkInfo(mtkNo): ResultFlag "1" with the prepaid card's balance, status and end date, or "0".
 */
public class MemberHandler implements Handler {

	/** Seconds before a phone may be sent another verify code. */
	static final int CODE_INTERVAL = 60;

	private final DataStore store;
	private final Random random = new Random();

	public MemberHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		JSONObject data = store.get("member");
		String method = params.getOrDefault("method", "");
		String mobile = params.getOrDefault("mobile", "");
		JSONObject member = find(data.optJSONArray("members"), "mobile", mobile);
		JSONObject answer = new JSONObject();
		String retCode = "0";
		switch (method) {
		case "login":
			if (member == null || !member.optString("password").equals(params.get("password"))) {
				retCode = "-1";
			} else {
				retCode = member.optString("cardNo", "-2");
				answer.put("shopNo", member.optString("firstShopNo"));
			}
			break;
		case "serviceCall":
			return answer.put("tel", data.optString("serviceTel")).toString();
		case "getBackPwd":
			if (member == null) {
				retCode = "-1";
			} else {
				sms(mobile, "您的密码是" + member.optString("password") + "，请妥善保管。");
			}
			break;
		case "applyVerifyCode":
			retCode = applyVerifyCode(data, mobile, member != null && "reg".equals(params.get("flag")));
			break;
		case "reg":
			if (member != null || mobile.isEmpty()) {
				retCode = "-1";
			} else {
				data.getJSONArray("members").put(new JSONObject().put("mobile", mobile)
						.put("password", params.getOrDefault("password", "")).put("cardNo", "-2").put("firstShopNo", "")
						.put("email", params.getOrDefault("email", "")).put("receiveFlag", params.getOrDefault("receiveFlag", "0")));
			}
			break;
		case "updatePwd":
			if (member == null) {
				retCode = "-1";
			} else {
				member.put("password", params.getOrDefault("password", ""));
			}
			break;
		case "saveDefaultShop":
			if (member == null) {
				retCode = "-1";
			} else {
				member.put("firstShopNo", params.getOrDefault("firstStoreNo", ""));
			}
			break;
		case "storeMemberInfo": {
			JSONObject card = validCard(data, params.get("memberCardNo"));
			retCode = card == null ? "-3" : String.valueOf(card.optInt("points"));
			break;
		}
		case "getBindingMemberCardInfo": {
			JSONObject card = validCard(data, params.get("memberCardNo"));
			if (card == null) {
				retCode = "-3";
			} else {
				for (String key : new String[] { "memberCardNo", "idCardNo", "phone", "shopNo" }) {
					answer.put(key, card.optString(key));
				}
			}
			break;
		}
		case "updateUserState": {
			JSONObject card = validCard(data, params.get("memberCardNo"));
			if (member == null || card == null || !card.optString("idCardNo").equalsIgnoreCase(params.get("idCardNo"))) {
				retCode = "-1";
			} else {
				member.put("cardNo", card.optString("memberCardNo"));
				if (card.optString("phone").isEmpty()) {
					card.put("phone", mobile);
				}
				retCode = "1";
			}
			break;
		}
		case "unBinding":
			if (member == null || !member.optString("cardNo").equals(params.get("memberCardNo"))) {
				retCode = "-1";
			} else {
				member.put("cardNo", "-2");
			}
			break;
		case "mtkInfo": {
			JSONObject mtk = find(data.optJSONArray("prepaidCards"), "mtkNo", params.getOrDefault("mtkNo", ""));
			if (mtk == null) {
				return answer.put("ResultFlag", "0").toString();
			}
			return answer.put("ResultFlag", "1").put("BalanceAmt", mtk.optString("balance"))
					.put("CardStatus", mtk.optString("status")).put("EndDate", mtk.optString("endDate")).toString();
		}
		default:
			retCode = "-1";
			break;
		}
		return answer.put("retCode", retCode).toString();
	}

	private String applyVerifyCode(JSONObject data, String mobile, boolean registered) throws Exception {
		if (registered || !mobile.matches("1\\d{10}")) {
			return "-1";
		}
		JSONObject sent = data.optJSONObject("verifyCodes");
		if (sent == null) {
			sent = new JSONObject();
			data.put("verifyCodes", sent);
		}
		long now = System.currentTimeMillis();
		JSONObject last = sent.optJSONObject(mobile);
		if (last != null && now - last.getLong("time") < CODE_INTERVAL * 1000L) {
			return "-5";
		}
		String code = String.format("%06d", random.nextInt(1000000));
		sent.put(mobile, new JSONObject().put("code", code).put("time", now));
		sms(mobile, "您的验证码是" + code + "。");
		return code;
	}

	/** The store card with that number, unless it is unknown or no longer valid. */
	static JSONObject validCard(JSONObject data, String cardNo) throws Exception {
		JSONObject card = find(data.optJSONArray("storeCards"), "memberCardNo", cardNo == null ? "" : cardNo);
		return card != null && card.optBoolean("valid", true) ? card : null;
	}

	static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	static void sms(String mobile, String text) {
		System.out.println("[SMS to " + mobile + "] " + text);
	}
}
