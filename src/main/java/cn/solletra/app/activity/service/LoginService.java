/*
 * Turns a login response body into a DataBean: the stream is read fully, decoded with the platform
 * default charset and parsed as JSON, and its retCode and shopNo become the code and first shop
 * number of one User, the only element of the bean's first list. Missing keys yield empty strings
 * through optString.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.utils.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  登录业务的实现
 *  其主要工作：
 *  　1） 得到登录时，指定服务器返回的用户数据
 *  　2） 然后把数据解析成javabean对象；
 *  　３） 最后把该javabean返回给调用者
 */
public class LoginService extends DataService {

	@Override
	protected DataBean parseJson(InputStream is) throws Exception
	{
		byte[] data = StreamTool.getData(is);
		String json = new String(data);
		JSONObject jsonObject = new JSONObject(json);
		String retCode = jsonObject.optString("retCode");
		String shopNo = jsonObject.optString("shopNo");

		User user = new User();
		user.setCode(retCode);
		user.setFirstShopNo(shopNo);

		DataBean dataBean = new DataBean();
		List<User> userList = new ArrayList<>();
		userList.add(user);
		dataBean.setmFirstlist(userList);

		return dataBean;
	}
}
