/*
 * Runs one server request on its own thread and always sends exactly one message with the given
 * what, carrying a non-null DataBean. The network check happens only if setActivity was called
 * before start. An exception or a null result from the service is turned into a "404" bean, so the
 * receiver never has to handle a null.
 */
package cn.solletra.app.activity.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.utils.AppFactory;

/**
 * 后台线程请求服务器数据，结果(DataBean)以what消息发回界面：
 * 无网络时返回码为"403"，请求或解析失败为"404"
 */
public class HandleDataListThread extends Thread {

	private final String url;
	private final DataService service;
	private final Handler handler;
	private final int what;
	private Activity activity;

	public HandleDataListThread(String url, DataService service, Handler handler, int what) {
		this.url = url;
		this.service = service;
		this.handler = handler;
		this.what = what;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DataBean dataBean;
		// With no activity set, the connectivity check is skipped and the request is attempted
		// directly.
		if (activity != null && !AppFactory.isNetwork(activity)) {
			dataBean = new DataBean();
			dataBean.setResponseCode("403");
		} else {
			try {
				dataBean = service.getData(url);
			} catch (Exception e) {
				// The URL and the exception are logged; the caller learns of the failure only
				// through the "404" code set below.
				Log.e("HandleDataListThread", url + ": " + e);
				dataBean = null;
			}
			if (dataBean == null) {
				dataBean = new DataBean();
				dataBean.setResponseCode("404");
			}
		}
		handler.sendMessage(Message.obtain(handler, what, dataBean));
	}
}
