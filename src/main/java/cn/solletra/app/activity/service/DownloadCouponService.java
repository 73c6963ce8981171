/*
 * Parses the reply to a coupon claim into a DataBean whose first list holds exactly one CouponRes
 * carrying ResultFlag and ResultMesg.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.CouponRes;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**用户领取优惠券
 * @ClassName: DownloadCouponService
 *
 */
public class DownloadCouponService extends DataService {

	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject obj = new JSONObject(json);
		List list = new ArrayList();
		DataBean d = new DataBean();
		CouponRes coupon = new CouponRes();
		String resultFlag = obj.optString("ResultFlag");
		// CouponNo is copied only when ResultFlag is "1". For any other flag, including a missing
		// one, the CouponRes keeps its couponNo unset.
		if("1".equals(resultFlag)){
			coupon.setCouponNo(obj.optString("CouponNo"));
		}
		coupon.setResultFlag(resultFlag);
		coupon.setResultMesg(obj.optString("ResultMesg"));
		list.add(coupon);
		d.setmFirstlist(list);
		return d;
	}
}
