/*
 * Parses the server's JSON reply about the latest push message into a DataBean. retCode is always
 * copied into the bean. Unless that code is "-1", the reply's maxVersion and the first entry of
 * datalist (title, content, publishTime) are packed into a Push and stored as the bean's object.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Push;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 推送消息记录业务服务类，核对最新版本功能
 *
 */
public class NotifyService extends DataService {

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
		// new String(data) decodes the bytes with the platform's default charset.
		String json_str = new String(data);
		JSONObject jsonObj = new JSONObject(json_str);
		String retCode = jsonObj.optString("retCode");
		
		DataBean dataBean = new DataBean();
		dataBean.setResponseCode(retCode);
		
		// Any code other than "-1" takes this branch, including a missing code, which optString
		// returns as "".
		if(!"-1".equals(retCode)){
			// 查询的最大的版本号
			int maxVersion = jsonObj.optInt("maxVersion");
			
			JSONArray array = jsonObj.optJSONArray("datalist");
			// Only element 0 is read; any later entries in datalist are ignored.
			JSONObject obj = array.getJSONObject(0);
			String title = obj.optString("title");
			String content = obj.optString("content");
			String publishTime = obj.optString("publishTime");
			
			dataBean.setObj(new Push(maxVersion, title, content, publishTime));
		}
		
		return dataBean;
	}
}
