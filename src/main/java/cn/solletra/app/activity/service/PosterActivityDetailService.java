/*
 * Parses the JSON reply that describes one activity in a poster. When retCode is "-1", only that
 * code is recorded in the bean. Otherwise the top-level fields of the reply become a single
 * PosterActivity, which is wrapped in a one-element list and stored as the bean's first list.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.PosterActivity;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述: 获取海报中的节目详细信息业务服务类
 *
 */
public class PosterActivityDetailService extends DataService {
	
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
		if("-1".equals(jsonObj.optString("retCode"))){
			// The response code is set only on this branch, so a successful result carries no
			// code.
			dataBean.setResponseCode("-1"); 
		}else{
			List<PosterActivity> activityList = new ArrayList<PosterActivity>();
			// The activity fields are read from the root object itself, not from an array.
			PosterActivity act = new PosterActivity();
			act.setActivityNo(jsonObj.optString("activityNo"));
			act.setActivityName(jsonObj.optString("activityName"));
			act.setPhotoPath(jsonObj.optString("activityPicture"));
			act.setActivityDesc(jsonObj.optString("activityDesc"));
			
			activityList.add(act);
			dataBean.setmFirstlist(activityList);
		}
		
		return dataBean;
		
	}
}
