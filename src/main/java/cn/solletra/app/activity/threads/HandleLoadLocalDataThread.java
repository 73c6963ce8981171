package cn.solletra.app.activity.threads;

import android.os.Handler;
import android.os.Message;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.service.LocalDataService;

/**
 * 后台线程查询本地数据列表，以DataBean(列表在mFirstlist)发回界面
 */
public class HandleLoadLocalDataThread extends Thread {

	private final String[] params;
	private final LocalDataService service;
	private final Handler handler;
	private final int what;

	public HandleLoadLocalDataThread(String[] params, LocalDataService service, Handler handler, int what) {
		this.params = params;
		this.service = service;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		DataBean dataBean = new DataBean();
		dataBean.setmFirstlist(service.queryDataList(params));
		handler.sendMessage(Message.obtain(handler, what, dataBean));
	}
}
