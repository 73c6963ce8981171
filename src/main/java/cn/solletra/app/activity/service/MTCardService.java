/*
 * Parses a card query response into a DataBean whose first list holds exactly one MTKInfo carrying
 * the ResultFlag.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.MTKInfo;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  商场卡信息
 */
public class MTCardService extends DataService {

	@Override
	protected DataBean parseJson(InputStream is) throws Exception
	{
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject jsonObject = new JSONObject(json);

		String resultFlag = jsonObject.optString("ResultFlag");

		List<MTKInfo> mtkList = new ArrayList<>();
		MTKInfo mtkInfo = new MTKInfo();
		DataBean dataBean = new DataBean();
        //保存查询结果标识
        mtkInfo.setResultFlag(resultFlag);

		// For ResultFlag "-4" or "0" only the flag is kept; any other flag, including the empty
		// string from a missing key, also copies balance, card status and end date as strings.
		if("-4".equals(resultFlag) || "0".equals(resultFlag)){
			mtkList.add(mtkInfo);
		}else{
			mtkInfo.setBalanceAmt(jsonObject.optString("BalanceAmt"));
			mtkInfo.setCardStatus(jsonObject.optString("CardStatus"));
			mtkInfo.setEndDate(jsonObject.optString("EndDate"));
			mtkList.add(mtkInfo);
		}
		dataBean.setmFirstlist(mtkList);

		return dataBean;
	}
}
