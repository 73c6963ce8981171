/*
 * Runs one local query on its own thread and sends exactly one message with the given what to the
 * handler. run calls load, which subclasses override to change the query; params and service are
 * protected for that reason.
 */
package cn.solletra.app.activity.threads;

import android.os.Handler;
import android.os.Message;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.service.LocalDataService;

/**
 * 后台线程查询本地数据列表，以DataBean(列表在mFirstlist)发回界面
 */
public class HandleLoadLocalDataThread extends Thread {

	protected final String[] params;
	protected final LocalDataService service;
	private final Handler handler;
	private final int what;

	public HandleLoadLocalDataThread(String[] params, LocalDataService service, Handler handler, int what) {
		this.params = params;
		this.service = service;
		this.handler = handler;
		this.what = what;
	}

	/** 查询结果，作为消息的obj发回界面 */
	protected Object load() {
		DataBean dataBean = new DataBean();
		dataBean.setmFirstlist(service.queryDataList(params));
		return dataBean;
	}

	@Override
	public void run() {
		// load runs on this background thread, and only the finished result crosses to the
		// handler's thread.
		handler.sendMessage(Message.obtain(handler, what, load()));
	}
}
