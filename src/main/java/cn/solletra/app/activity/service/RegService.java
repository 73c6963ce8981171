/*
 * Parses the reply to a user registration by copying its retCode into an otherwise empty DataBean.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 功能描述: 系统用户注册业务服务类
 *
 */
public class RegService extends DataService {
	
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
		// A missing retCode is stored as "", because optString returns that instead of null.
		String retCode = jsonObj.optString("retCode");
		
		DataBean dataBean = new DataBean();
		dataBean.setResponseCode(retCode);
				
		return dataBean;
	}
}
