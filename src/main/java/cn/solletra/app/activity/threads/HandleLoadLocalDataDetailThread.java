package cn.solletra.app.activity.threads;

import android.os.Handler;
import android.os.Message;

import cn.solletra.app.activity.service.LocalDataService;

/**
 * 后台线程查询一条本地数据，把查到的对象发回界面
 */
public class HandleLoadLocalDataDetailThread extends Thread {

	private final String[] params;
	private final LocalDataService service;
	private final Handler handler;
	private final int what;

	public HandleLoadLocalDataDetailThread(String[] params, LocalDataService service, Handler handler, int what) {
		this.params = params;
		this.service = service;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, what, service.getDataBy(params)));
	}
}
