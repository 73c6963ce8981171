/*
 * Parses the reply for the current schedule, including its activities and the goods shown on the
 * poster. The success branch runs when ActivityConstUtils.validateString returns false for
 * retCode. In that case the bean gets the schedule number and expiry date joined into one string
 * as its object, the total goods count, the activities from activityJsonArray as the first list,
 * and the goods from goodsJsonArray as the second list. Otherwise only the retCode string is
 * recorded.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.PosterActivity;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 获取某个版次下所有节目（主要是动态更新当前版次，所以其中主要是返回当前版次信息及海报中的商品）
 *
 */
public class PosterActivityGoodsListService extends DataService {
	
	/**
	 * 解析Json返回的数据
	 *
	 * @param is[passin]
	 *            返回的数据是服务服务器返回的json数据
	 * 
	 * @return DataBean[passout] 返回的数据根据业务功能需要封装的结果数据对象，例如List
	 */
	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json_str = new String(data);
		JSONObject jsonObj = new JSONObject(json_str);
		
		DataBean dataBean = new DataBean();
		
		String retCodeStr = jsonObj.optString("retCode");
		
		if(!ActivityConstUtils.validateString(retCodeStr)){
			// The schedule expiry date is read once here and used both in the combined string and
			// on every goods item.
			String scheduleExspire = jsonObj.optString("scheduleExspire");
			// The two values are joined by a single space; for example, scheduleNo "S1" with
			// expiry "E" gives "S1 E", and a missing expiry gives "S1 ".
			String scheduleStr = jsonObj.optString("scheduleNo")+" "+scheduleExspire;
			// mObj 存放服务端获取的日程编号和日程有效期
			dataBean.setObj(scheduleStr);
			// 商品总数
			int totalItemNum = jsonObj.optInt("totalItemNum");
			// optInt returns 0 when totalItemNum is absent.
			dataBean.setMtotalItemNum(totalItemNum);
			
			// mFirstlist 存放海报中的节目
			JSONArray actJsonArr = jsonObj.optJSONArray("activityJsonArray");
			List<PosterActivity> activityList = new ArrayList<PosterActivity>();
			for (int i = 0; i < actJsonArr.length(); i++) {
				JSONObject tempJsonObj = actJsonArr.getJSONObject(i);

				PosterActivity act = new PosterActivity();
				act.setActivityNo(tempJsonObj.optString("activityNo"));
				act.setActivityName(tempJsonObj.optString("activityName"));
				act.setPhotoPath(tempJsonObj.optString("activityPicture",""));
				act.setActivityTime(tempJsonObj.optString("activityTime"));
				act.setActivityDesc(tempJsonObj.optString("activityDesc"));
				activityList.add(act);
			}
			dataBean.setmFirstlist(activityList);
			
			// mSecList 存放海报中的商品
			JSONArray goodsJsonArr = jsonObj.optJSONArray("goodsJsonArray");
			List<Goods> goodsList = new ArrayList<Goods>();
			for (int i = 0; i < goodsJsonArr.length(); i++) {
				JSONObject tempJsonObj = goodsJsonArr.getJSONObject(i);
				
				Goods goods = new Goods();
				goods.setGoodsNo(tempJsonObj.optString("goodsNo"));
				goods.setGoodsName(tempJsonObj.optString("goodsName"));
				
				goods.setPhotoPath(tempJsonObj.optString("picture",""));
				goods.setPosterPrice(tempJsonObj.optString("posterPrice"));
				goods.setMemberPrice(tempJsonObj.optString("memberPrice"));
				goods.setUnit(tempJsonObj.optString("unit"));
				goods.setPromotionType(tempJsonObj.optString("promotionType"));
				goods.setPromotionDes(tempJsonObj.optString("promotionDes"));
				// Every goods item gets the schedule-wide expiry date, not a value of its own.
				goods.setExpireDatePhase(scheduleExspire);
				
				goodsList.add(goods);
			}
			dataBean.setmSecList(goodsList);
			
		}else{
			// The response code is set only on this branch, so the success path leaves it unset.
			dataBean.setResponseCode(retCodeStr);
		}
		
		return dataBean;
	}
}
