/*
 * Parses the results of a goods search. retCode is copied into the bean whatever its value, and
 * the goods in datalist are then parsed regardless of that code. Each goods item takes its expiry
 * from its own scheduleExspire field. getString and getJSONArray throw JSONException when their
 * key is missing, so a reply without retCode or datalist makes parseJson throw instead of
 * returning a bean.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 商品搜索 
 *
 */
public class PosterGoodsSearchService  extends DataService {
	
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
		dataBean.setResponseCode(jsonObj.getString("retCode"));
		
		JSONArray jsonArr = jsonObj.getJSONArray("datalist");
		
		List<Goods> goodsList = new ArrayList<Goods>();
		// An empty datalist skips the loop and leaves an empty list, so the bean's first list is
		// never null here.
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				final JSONObject tempJsonObj = jsonArr.getJSONObject(i);

				Goods goods = new Goods();
				goods.setGoodsNo(tempJsonObj.optString("goodsNo"));
				goods.setGoodsName(tempJsonObj.optString("goodsName"));
				
				goods.setPhotoPath(tempJsonObj.optString("picture"));
				goods.setPosterPrice(tempJsonObj.optString("posterPrice"));
				goods.setMemberPrice(tempJsonObj.optString("memberPrice"));
				goods.setUnit(tempJsonObj.optString("unit"));
				goods.setPromotionType(tempJsonObj.optString("promotionType"));
				goods.setPromotionDes(tempJsonObj.optString("promotionDes"));
				// The expiry is read from each item, unlike the poster goods parsers, which use
				// one schedule-wide value.
				goods.setExpireDatePhase(tempJsonObj.optString("scheduleExspire"));
				
				goodsList.add(goods);
			}
			
		}
		
		dataBean.setmFirstlist(goodsList); // 集合goodsList
				
		return dataBean;
	}
}
