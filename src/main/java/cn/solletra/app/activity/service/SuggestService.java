/*
 * Reads a response that carries only a status. The body is parsed as JSON and only its "retCode"
 * goes into the returned DataBean, with no list set; a missing retCode gives "".
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONObject;

public class SuggestService extends DataService {

	@Override
	protected DataBean parseJson(InputStream inStream) throws Exception {
		byte[] data = StreamTool.getData(inStream);
		String json = new String(data);
		JSONObject jsonObject = new JSONObject(json);
		String retCode = jsonObject.optString("retCode");
		DataBean dataBean = new DataBean();
		dataBean.setResponseCode(retCode);
		return dataBean;
	}

}
