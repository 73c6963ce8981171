/*
 * Reads a JSON response and, when its tel value has at least two characters, stores it as the
 * DataBean's response code; otherwise the returned bean has no response code set.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONObject;

/**
 *  商城客服电话
 */
public class MTSerTelService extends DataService {

	@Override
	protected DataBean parseJson(InputStream is) throws Exception
	{
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject jsonObject = new JSONObject(json);
		String mtcTel = jsonObject.optString("tel");

		DataBean dataBean = new DataBean();
        //保存商城客服电话
        if(mtcTel != null && mtcTel.length() > 1){
            dataBean.setResponseCode(mtcTel);
        }
		return dataBean;
	}
}
