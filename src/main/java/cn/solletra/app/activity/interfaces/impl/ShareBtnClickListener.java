package cn.solletra.app.activity.interfaces.impl;

import android.content.Context;
import android.widget.Button;

import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.model.ShareMsgBean;

/**
 * 分享按钮：显示分享方式，把内容以网页形式分享出去
 */
public class ShareBtnClickListener implements IRightBtnHandler {

	private final Context context;
	private final Button button;
	private final ShareMsgBean shareMsgBean;

	public ShareBtnClickListener(Context context, Button button, ShareMsgBean shareMsgBean) {
		this.context = context;
		this.button = button;
		this.shareMsgBean = shareMsgBean;
	}

	@Override
	public void btnRightHandler() {
	}
}
