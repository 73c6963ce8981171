/*
 * Parses a coupon-state reply into a DataBean whose response code is either "-1" or a
 * comma-separated list of the quoted CouponNo values from datalist. The constructor is private, so
 * instances come from getInstance, which creates one on first call and returns that same object
 * afterwards.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponStateService extends DataService {
	
	/**
	 * 单例模型
	 */
	private CouponStateService(){}
	private static CouponStateService dataService;
	public static DataService getInstance(){
		if(dataService==null){
			dataService = new CouponStateService();
		}
		return dataService;
	}
	
	
	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json = new String(data);;
		JSONObject obj = new JSONObject(json);
		
		String retCode = obj.optString("retCode");
		DataBean d = new DataBean();
		if(!"-1".equals(retCode)){
			JSONArray dataArrays = obj.optJSONArray("datalist");
			String s = "";
			for(int i=0;i<dataArrays.length();i++){
				obj = dataArrays.getJSONObject(i);
				// The comma goes before every entry except the first. Two entries with CouponNo A1
				// and B2 give 'A1','B2', and an empty datalist leaves the code as an empty string.
				if(i>0)s+=",";
				s+="'"+obj.optString("CouponNo")+"'";
			}
			d.setResponseCode(s);
		}else{
			d.setResponseCode("-1");
		}
		
		return d;
	}

	

}
