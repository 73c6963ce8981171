/*
 * Parses the list of activities under a calendar. If retCode is anything other than "-1", each
 * entry of datalist becomes a PosterActivity with only its number and name, and the list is stored
 * as the bean's first list. Otherwise the bean carries only response code "-1".
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.PosterActivity;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 获取某个日历下所有节目
 *
 */
public class PosterActivityListService extends DataService {
	
	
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
		// A missing retCode reads as "" and so takes the success path.
		if(!"-1".equals(jsonObj.optString("retCode"))){
			JSONArray jsonArr = jsonObj.optJSONArray("datalist");
			List<PosterActivity> activityList = new ArrayList<PosterActivity>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject tempJsonObj = jsonArr.getJSONObject(i);

				PosterActivity act = new PosterActivity();
				// Only the number and name are set here; the picture, time and description fields
				// stay unset.
				act.setActivityNo(tempJsonObj.optString("activityNo"));
				act.setActivityName(tempJsonObj.optString("activityName"));
				
				activityList.add(act);
			}

			dataBean.setmFirstlist(activityList);
		}else{
			dataBean.setResponseCode("-1");
		}
		
		return dataBean;
		
	}
}
