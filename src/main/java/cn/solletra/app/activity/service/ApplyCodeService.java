/*
 * Parses the reply to a verification-code request by reading the whole stream into a JSON object
 * and copying only its retCode string into a new DataBean's response code.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 申请校验码
 *
 */
public class ApplyCodeService extends DataService {
	
	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject obj = new JSONObject(json);
		String verifyCode = obj.optString("retCode");
		DataBean d = new DataBean();
		d.setResponseCode(verifyCode);
		return d;
	}

	

}
