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
		// Reassigned per item inside the loop, so the top-level object is no longer reachable
		// after the loop starts.
		JSONObject JSONObject = new JSONObject(json);
		DataBean dataBean = new DataBean();
		String retCode = JSONObject.optString("retCode");
		// Unlike the coupon parser, the response code is set only for "-1". Otherwise it keeps
		// DataBean's default.
		if(!"-1".equals(retCode)){
			JSONArray shopJsonArray = JSONObject.optJSONArray("datalist");
			List<Shop> shopList = new ArrayList<Shop>();
			for (int i = 0; i < shopJsonArray.length(); i++) {
				JSONObject = shopJsonArray.getJSONObject(i);
				Shop shop = new Shop();
				// optInt yields 0 for an absent or non-numeric id, so the shop number becomes "0".
				shop.setShopNo(String.valueOf(JSONObject.optInt("siteNo")));
				shop.setSiteName(JSONObject.optString("siteName"));
				shop.setCityNo(String.valueOf(JSONObject.optInt("areaNo")));
				shop.setAddress(JSONObject.optString("address"));
				shop.setBaiduMapParam(JSONObject.optString("baiduMapParam"));
				shop.setSaleTime(JSONObject.optString("saleTime"));
				shop.setSiteImage(JSONObject.optString("siteImage"));
				shop.setSiteDescript(JSONObject.optString("siteDescript"));
				shop.setCustomerServiceTel(JSONObject.optString("customerServiceTel"));
				shop.setGroupPurchaseTel(JSONObject.optString("groupPurchaseTel"));
				// Only a value of exactly 1 selects the first label. Any other value, or an absent
				// field, selects the second.
				shop.setRegularBusIns(JSONObject.optInt("isHasRegularBus") == 1 ? "有":"无");
				shop.setDeliveryIns(JSONObject.optInt("isCanDelivery") == 1 ? "支持":"不支持");
				shop.setCouponPayIns(JSONObject.optInt("isCanElecPay") == 1 ? "支持":"不支持");
				shop.setMtcPayIns(JSONObject.optInt("isCanMTCPay") == 1 ? "支持":"不支持");
				shopList.add(shop);
			}
			dataBean.setmFirstlist(shopList);
		}else {
			dataBean.setResponseCode("-1");
		}
		return dataBean;
	}

}
