/*
 * Base for network services. getData opens the URL with a 10-second connect timeout and a
 * 20-second read timeout. It sends a URL-encoded UTF-8 form by POST when a parameter map was set,
 * and otherwise uses a plain GET. A non-200 reply throws; otherwise the response stream goes to
 * the subclass's parseJson and is closed afterwards. The map stays set across calls on the same
 * instance.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.DataBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络数据服务基类：请求服务器地址(GET,设置了表单参数时为POST)，把返回的数据流交给子类解析
 */
public abstract class DataService {

	private Map<String, String> postReqMap;

	protected abstract DataBean parseJson(InputStream is) throws Exception;

	public void setPostReqMap(Map<String, String> postReqMap) {
		this.postReqMap = postReqMap;
	}

	public DataBean getData(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (postReqMap != null) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : postReqMap.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			// Thrown before any body is read, so parseJson only ever sees a 200 response.
			throw new Exception("HTTP " + conn.getResponseCode() + ": " + url);
		}
		InputStream is = conn.getInputStream();
		try {
			return parseJson(is);
		} finally {
			// Runs even when parseJson throws, so the stream and the connection are released on
			// every path after a 200.
			is.close();
			conn.disconnect();
		}
	}
}
