/*
 * Overrides only load, so run sends the single object from getDataBy(params) directly as obj, not
 * wrapped in a DataBean; a null result is sent as null.
 */
package cn.solletra.app.activity.threads;

import android.os.Handler;

import cn.solletra.app.activity.service.LocalDataService;

/**
 * 后台线程查询一条本地数据，把查到的对象发回界面
 */
public class HandleLoadLocalDataDetailThread extends HandleLoadLocalDataThread {

	public HandleLoadLocalDataDetailThread(String[] params, LocalDataService service, Handler handler, int what) {
		super(params, service, handler, what);
	}

	@Override
	protected Object load() {
		return service.getDataBy(params);
	}
}
