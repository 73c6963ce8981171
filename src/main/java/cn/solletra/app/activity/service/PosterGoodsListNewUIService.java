/*
 * Parses every goods item on a poster into the bean's first list. Unlike the other reply parsers,
 * it does not look at retCode and stores no response code or total count. Each entry of
 * goodsJsonArray becomes a Goods, and every item is given the same top-level scheduleExspire value
 * as its expiry.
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
 * 功能描述: 获取海报所有商品，针对新UI界面 (与PosterGoodsListService.java不同，方法parseJson不解析商品总数)
 *
 */
public class PosterGoodsListNewUIService extends DataService {
	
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
		// The expiry date is read once from the root and copied onto every goods item below.
		String scheduleExspire = jsonObj.optString("scheduleExspire");
		
		// The goods list is read without any retCode check, so an error reply is parsed the same
		// way as a success.
		JSONArray jsonArr = jsonObj.optJSONArray("goodsJsonArray");
		List<Goods> goodsList = new ArrayList<Goods>();
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject tempJsonObj = jsonArr.getJSONObject(i);

			Goods goods = new Goods();
			goods.setGoodsNo(tempJsonObj.optString("goodsNo"));
			goods.setGoodsName(tempJsonObj.optString("goodsName"));
			
			goods.setPhotoPath(tempJsonObj.optString("picture",""));
			goods.setPosterPrice(tempJsonObj.optString("posterPrice"));
			goods.setMemberPrice(tempJsonObj.optString("memberPrice"));
			goods.setUnit(tempJsonObj.optString("unit"));
			goods.setPromotionType(tempJsonObj.optString("promotionType"));
			goods.setPromotionDes(tempJsonObj.optString("promotionDes"));
			goods.setExpireDatePhase(scheduleExspire);
			
			goodsList.add(goods);
		}

		// The goods list is the only thing set on the bean; both the response code and the total
		// count stay unset.
		dataBean.setmFirstlist(goodsList);
		
		return dataBean;
		
	}
}
