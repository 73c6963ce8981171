/*
 * Parses a card-binding reply into a DataBean. Its response code is retCode, and its first list
 * holds exactly one CardInfo built from the top-level memberCardNo, idCardNo, phone and shopNo
 * fields.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.CardInfo;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BindingCardService extends DataService {
	
	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject obj = new JSONObject(json);
		String retCode = obj.optString("retCode"); 
		List datalist = new ArrayList();
		DataBean d = new DataBean();
		d.setResponseCode(retCode);
		// The CardInfo is built whatever retCode says. On a failure code its fields hold whatever
		// the reply contained, or empty strings for absent keys.
		CardInfo cardInfo = new CardInfo();
		cardInfo.setMemberCardNo(obj.optString("memberCardNo"));
		cardInfo.setIdCardNo(obj.optString("idCardNo"));
		cardInfo.setPhone(obj.optString("phone"));
		cardInfo.setShopNo(obj.optString("shopNo"));
		datalist.add(cardInfo);
		d.setmFirstlist(datalist);
		return d;
	}


}
