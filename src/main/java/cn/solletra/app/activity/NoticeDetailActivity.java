/*
 * Displays one notice's title, publish time and content, read from the intent extras that
 * NoticeListActivity puts when a notice is opened.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 通知详情页面
 * 
 */
public class NoticeDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置当前activity的布局文件
		setContentViewId(R.layout.notice_detail);
		// 标题名
		titleId = R.string.notice_detail;

		super.onCreate(savedInstanceState);

		initData();
	}

	/**
	 * 初始化activity数据
	 */
	private void initData() {
		TextView titleTxtView = (TextView) findViewById(R.id.notice_title);
		TextView publishTimeTxtView = (TextView) findViewById(R.id.publish_time);
		TextView contentTxtView = (TextView) findViewById(R.id.notice_content);

		// The extra keys title, publishTime and content must match the ones both click handlers in
		// NoticeListActivity put.
		Intent intent = getIntent();
		// 通知标题
		titleTxtView.setText(intent.getStringExtra("title"));
		// 通知发布时间
		publishTimeTxtView.setText(intent.getStringExtra("publishTime"));
		// 通知内容
		contentTxtView.setText(intent.getStringExtra("content"));

	}

	@Override
	protected void onClickHandler(View v) {

	}

}
