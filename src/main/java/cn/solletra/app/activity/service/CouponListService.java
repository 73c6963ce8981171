/*
 * Converts a coupon-list JSON reply into a DataBean of Goods. A retCode of "-1" gives a bean with
 * only that code. Otherwise totalItemNum is stored, along with one Goods per datalist entry.
 * Coupon fields map onto Goods setters: articleCode becomes the goods number, articleName the
 * goods name and offAmount the coupon price.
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
 * @ClassName: CouponListService
 *
 */
public class CouponListService extends DataService {
	
	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject obj = new JSONObject(json);
		
		DataBean d = new DataBean();
		if("-1".equals(obj.optString("retCode"))){
			d.setResponseCode("-1");
		}else{
			// totalItemNum is stored apart from the list, so it need not equal the number of
			// entries parsed here. optInt gives 0 when the key is absent.
			int totalItemNum = obj.optInt("totalItemNum");
			JSONArray couponlist = obj.optJSONArray("datalist");
			d.setMtotalItemNum(totalItemNum);
			List<Goods> list = new ArrayList<Goods>();
			for (int i = 0; i < couponlist.length(); i++) {
				obj = couponlist.getJSONObject(i);
				Goods coupon = new Goods();
				coupon.setGoodsNo(obj.optString("articleCode"));
				coupon.setGoodsName(obj.optString("articleName"));
				coupon.setCouponPrice(obj.optString("offAmount"));
				coupon.setPhotoPath(obj.optString("thumbnailImgUrl"));
				coupon.setCouponCode(obj.optString("couponCode"));
				coupon.setRuleDescript(obj.optString("ruleDescript"));
				// expireDate is kept as the raw string from the reply, with no date parsing or
				// validation.
				coupon.setExpireDatePhase(obj.optString("expireDate"));
				list.add(coupon);
			}
			d.setmFirstlist(list);
	
		}
		return d;
	}

	

}
