/*
 * Reads the whole response and parses it as one JSON object. versionName and updateContent go into
 * a Version stored as obj, and retCode becomes the response code; any missing key becomes an empty
 * string through optString.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Version;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 最新版本信息：返回码为最新的版本号，obj为版本名称及更新内容
 */
public class VersionDataService extends DataService {

	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		JSONObject jsonObj = new JSONObject(new String(data));

		Version version = new Version();
		version.setVersionName(jsonObj.optString("versionName"));
		version.setUpdateContent(jsonObj.optString("updateContent"));

		DataBean dataBean = new DataBean();
		dataBean.setResponseCode(jsonObj.optString("retCode"));
		dataBean.setObj(version);
		return dataBean;
	}
}
