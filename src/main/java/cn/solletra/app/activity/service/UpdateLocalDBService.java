package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新本地数据库：解析服务器返回的SQL语句列表和最新版本号
 */
public class UpdateLocalDBService extends DataService {

	/**
	 * The response code is retCode. Unless it is "-1" (nothing newer), the first list holds the SQL
	 * statements as Strings, to run in order, and obj holds the Integer maxVersion.
	 */
	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject jsonObject = new JSONObject(json);
		String retCode = jsonObject.optString("retCode");

		DataBean dataBean = new DataBean();
		dataBean.setResponseCode(retCode);
		if (!"-1".equals(retCode)) {
			List<String> sqlList = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.optJSONArray("sqlList");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				sqlList.add(jsonArray.getString(i));
			}
			dataBean.setmFirstlist(sqlList);
			dataBean.setObj(Integer.valueOf(jsonObject.optInt("maxVersion")));
		}
		return dataBean;
	}
}
