/*
 * Parses a shop-list response. The body is read into bytes and parsed as JSON, and unless retCode
 * is "-1", each "datalist" entry becomes a Shop in the bean's first list. On "-1" only the
 * response code is set, to "-1"; for any other code the response code is not set.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopListService extends DataService {

	@Override
	protected DataBean parseJson(InputStream inStream) throws Exception {
		byte[] data = StreamTool.getData(inStream);
		String json = new String(data);
		JSONObject jsonObject = new JSONObject(json);
		DataBean dataBean = new DataBean();
		String retCode = jsonObject.optString("retCode");
		if(!"-1".equals(retCode)){
			JSONArray shopJsonArray = jsonObject.optJSONArray("datalist");
			List<Shop> shopList = new ArrayList<Shop>();
			for (int i = 0; i < shopJsonArray.length(); i++) {
				// The top-level object is not used after this point, so the variable is reused for
				// each entry.
				jsonObject = shopJsonArray.getJSONObject(i);
				Shop shop = new Shop();
				// siteNo and areaNo are read as numbers. A missing or non-numeric value gives 0
				// and so the string "0".
				shop.setShopNo(String.valueOf(jsonObject.optInt("siteNo")));
				shop.setSiteName(jsonObject.optString("siteName"));
				shop.setCityNo(String.valueOf(jsonObject.optInt("areaNo")));
				shop.setAddress(jsonObject.optString("address"));
				shop.setBaiduMapParam(jsonObject.optString("baiduMapParam"));
				shop.setSaleTime(jsonObject.optString("saleTime"));
				shop.setSiteImage(jsonObject.optString("siteImage"));
				shop.setSiteDescript(jsonObject.optString("siteDescript"));
				shop.setCustomerServiceTel(jsonObject.optString("customerServiceTel"));
				shop.setGroupPurchaseTel(jsonObject.optString("groupPurchaseTel"));
				// Each flag becomes a display label. Exactly 1 gives "有" (has) or "支持"
				// (supported); any other value, including a missing key, gives "无" (none) or "不支持"
				// (not supported).
				shop.setRegularBusIns(jsonObject.optInt("isHasRegularBus") == 1 ? "有":"无");
				shop.setDeliveryIns(jsonObject.optInt("isCanDelivery") == 1 ? "支持":"不支持");
				shop.setCouponPayIns(jsonObject.optInt("isCanElecPay") == 1 ? "支持":"不支持");
				shop.setMtcPayIns(jsonObject.optInt("isCanMTCPay") == 1 ? "支持":"不支持");
				shopList.add(shop);
			}
			dataBean.setmFirstlist(shopList);
		}else {
			dataBean.setResponseCode("-1");
		}
		return dataBean;
	}

}
