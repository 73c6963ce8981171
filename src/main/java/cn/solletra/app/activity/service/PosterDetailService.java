/*
 * Parses a two-level category tree for a poster. Unless retCode is "-1", each parentJsonArray
 * entry becomes a Category with a number and name. That parent's childJsonArray entries become
 * child Category objects, which are attached to it with setChildList. The parent list is stored as
 * the bean's first list. On "-1", only that response code is set.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.Category;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 获取海报详细信息业务服务类
 *
 */
public class PosterDetailService extends DataService {
	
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
		
		DataBean dataBean = new DataBean();
		if(!"-1".equals(jsonObj.optString("retCode"))){
			JSONArray pCategoryArr = jsonObj.optJSONArray("parentJsonArray");
			List<Category> categoryList = new ArrayList<Category>();
			for (int i = 0; i < pCategoryArr.length(); i++) {
				JSONObject pJsonObj = pCategoryArr.getJSONObject(i);
				
				Category pCGT = new Category();
				pCGT.setCategoryNo(pJsonObj.optString("categoryNo"));
				pCGT.setCategoryName(pJsonObj.optString("categoryName"));
				
				// Each parent gets its own new child list; an empty childJsonArray gives an empty
				// list rather than leaving the list unset.
				JSONArray childJsonArr = pJsonObj.optJSONArray("childJsonArray");
				List<Category> childList = new ArrayList<Category>();
				for (int j = 0; j < childJsonArr.length(); j++) {
					JSONObject childJsonObj = childJsonArr.getJSONObject(j);
					
					// Children are given only a number and name; no child list of their own is
					// set, so the tree is at most two levels deep.
					Category childCGT = new Category();
					childCGT.setCategoryNo(childJsonObj.optString("categoryNo"));
					childCGT.setCategoryName(childJsonObj.optString("categoryName"));
					
					childList.add(childCGT);
				}
				pCGT.setChildList(childList);
				categoryList.add(pCGT);
			}

			dataBean.setmFirstlist(categoryList);
		}else{
			// The response code is set only for "-1", so a successful parse leaves it unset.
			dataBean.setResponseCode("-1");
		}
		
		return dataBean;
		
	}
}
