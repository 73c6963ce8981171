/*
 * Parses the reply to a member card registration. The result flag and message come from the fields
 * ResultFlag and ResultMesg rather than retCode, and both are always copied into the bean. The
 * card number is stored as the bean's object only when the flag is "1".
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 功能描述: 注册会员卡业务服务类
 *
 */
public class RegMCardService extends DataService {
	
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
		
		String retCode = jsonObj.optString("ResultFlag");
		String retMsg = jsonObj.optString("ResultMesg");
		
		DataBean dataBean = new DataBean();
		
		dataBean.setResponseCode(retCode);
		dataBean.setRetMsg(retMsg);
		
		// A missing ResultFlag reads as "", which fails this test, so no card number is stored.
		if(retCode.equals("1")){
			String mcardNo = jsonObj.optString("CardNo");
			
			dataBean.setObj(mcardNo);
		}
				
		return dataBean;
	}
}
