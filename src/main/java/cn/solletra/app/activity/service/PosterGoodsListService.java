/*
 * Parses a page of poster goods together with the total goods count. Unless retCode is "-1",
 * totalItemNum is stored on the bean and each datalist entry becomes a Goods with its number,
 * name, unit, two prices, picture and promotion fields, all collected into the first list. Unlike
 * the other goods parsers, it sets no expiry date on the items. On "-1", only that response code
 * is set.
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
 * 功能描述: 获取海报所有商品 (与PosterGoodsListNewUIService.java不同，方法parseJson要解析商品总数)
 *
 */
public class PosterGoodsListService extends DataService {
	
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
		if (!"-1".equals(jsonObj.optString("retCode"))) {
			// 商品总数
			int totalItemNum = jsonObj.optInt("totalItemNum");
			JSONArray jsonArr = jsonObj.optJSONArray("datalist");
			// The total is the server's count across all goods, which can differ from the number
			// of entries in this reply's datalist.
			dataBean.setMtotalItemNum(totalItemNum);
			
			List<Goods> goodsList = new ArrayList<Goods>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject tempJsonObj = jsonArr.getJSONObject(i);
				
				Goods goods = new Goods();
				goods.setGoodsNo(tempJsonObj.optString("goodsNo"));
				goods.setGoodsName(tempJsonObj.optString("goodsName"));
				goods.setUnit(tempJsonObj.optString("unit"));
				goods.setPosterPrice(tempJsonObj.optString("posterPrice"));
				goods.setMemberPrice(tempJsonObj.optString("memberPrice"));
				goods.setPhotoPath(tempJsonObj.optString("picture",""));
				goods.setPromotionType(tempJsonObj.optString("promotionType"));
				goods.setPromotionDes(tempJsonObj.optString("promotionDes"));

				goodsList.add(goods);
			}

			dataBean.setmFirstlist(goodsList);
		}else{
			// Neither the total nor the list is set on this path.
			dataBean.setResponseCode("-1");
		}

		return dataBean;

	}
}
