/*
 * Turns an area-list JSON reply into a DataBean. A retCode of "-1" gives a bean holding only that
 * code. Otherwise every datalist entry becomes an Area, and the Areas go into the bean's first
 * list.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.Area;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域数据
 *
 */
public class AreaService extends DataService {

	@Override
	protected DataBean parseJson(InputStream is) throws Exception {
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject obj = new JSONObject(json);
		DataBean d = new DataBean();
		// Any other retCode is treated as success and datalist is read. That includes a missing
		// retCode, for which optString gives an empty string.
		if("-1".equals(obj.optString("retCode"))){
			d.setResponseCode("-1");
		}else{
			JSONArray listarray = obj.optJSONArray("datalist");
			List<Area> list = new ArrayList<Area>();
			for (int i = 0; i < listarray.length(); i++) {
				obj = listarray.getJSONObject(i);
				Area area = new Area();
				area.setIdx(obj.optInt("id"));
				area.setCityName(obj.optString("cityName"));
				area.setParentId(obj.optInt("parentId"));
				area.setDepth(obj.optInt("depth"));
				list.add(area);
			}
			d.setmFirstlist(list);
	
		}
		return d;
	}

}
