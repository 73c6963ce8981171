/*
 * Reads a JSON reply whose bannerList array holds image pairs and builds one Banner per element
 * from its normalImg and bigImg strings. The Banners are returned as the first list of a DataBean.
 * No retCode is examined, so the bean carries the list but no response code.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.Banner;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 横幅图片数据
 *
 */
public class BannerDataService extends DataService {

	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		List<Banner> bannerlist = new ArrayList<Banner>();
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONArray jsonarray = new JSONObject(json).optJSONArray("bannerList");
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject jsonObj = jsonarray.getJSONObject(i);
			// optString returns an empty string rather than null when a key is absent, so a Banner
			// may hold empty image paths.
			String normalImg = jsonObj.optString("normalImg");
			String bigImg = jsonObj.optString("bigImg");
			bannerlist.add(new Banner(normalImg, bigImg));
		}
		DataBean d = new DataBean();
		d.setmFirstlist(bannerlist);
		return d;
	}

}
