/*
 * Turns a coupon-list response body into a DataBean. The stream is read fully into bytes, parsed
 * as a JSON object, and its "retCode" is copied as the response code. Unless that code is "-1",
 * each entry of "datalist" becomes a Goods in the bean's first list.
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

public class RetrieveMyCouponService extends DataService {

	@Override
	protected DataBean parseJson(InputStream inStream) throws Exception {
		byte[] data = StreamTool.getData(inStream);
		String json = new String(data);
		JSONObject jsonObject = new JSONObject(json);
		String retCode = jsonObject.optString("retCode");
		DataBean dataBean = new DataBean();
		dataBean.setResponseCode(retCode);
		// A "-1" code returns the bean with only the response code set. Any other code goes on to
		// read the list, including the empty string that a missing retCode gives.
		if(!"-1".equals(retCode)){
			JSONArray couponJsonArray = jsonObject.optJSONArray("datalist");
			List<Goods> couponList = new ArrayList<Goods>();
			for (int i = 0; i < couponJsonArray.length(); i++) {
				JSONObject couponJson = couponJsonArray.getJSONObject(i);
				Goods coupon = new Goods();
				// optString gives "" for absent keys, so a partial entry still yields a Goods with
				// empty fields. The JSON key names differ from the setter names here and for
				// couponRule.
				coupon.setCouponCode(couponJson.optString("couponGroupCode"));
				coupon.setCouponNo(couponJson.optString("couponNo"));
				coupon.setGoodsNo(couponJson.optString("goodsNo"));
				coupon.setGoodsName(couponJson.optString("goodsName"));
				coupon.setRuleDescript(couponJson.optString("couponRule"));
				coupon.setCouponPrice(couponJson.optString("couponPrice"));
				coupon.setPhotoPath(couponJson.optString("photoPath"));
				coupon.setExpireDate(couponJson.optString("expireDate"));
				coupon.setCouponFlag(couponJson.optString("couponFlag"));
				couponList.add(coupon);
			}
			dataBean.setmFirstlist(couponList);
			return dataBean;
		}

		return dataBean;
	}

}
