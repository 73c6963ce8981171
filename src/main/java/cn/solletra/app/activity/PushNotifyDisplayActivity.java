/*
 * Shows one push notification's title, publish time and content, which come from the string extras
 * "title", "publishTime" and "content" of the launching Intent. On creation it cancels the
 * status-bar notification with id 100. The back button opens the main entry activity in a new task
 * when ExitApplication counts zero instances, and it always finishes this screen.
 */
package cn.solletra.app.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solletra.app.activity.utils.ExitApplication;

public class PushNotifyDisplayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_notify_display);
		// 隐藏通知栏图标
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification id 100 must match the id the notification was posted with, or the icon
		// stays.
		notificationManager.cancel(100);
		Button leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setBackgroundResource(R.drawable.btn_common);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setText("返回乐惠");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a count of zero, finishing alone would start no other app screen, so the
				// main entry activity is launched first. NEW_TASK is added to that launch.
				if(ExitApplication.getInstance().getInstanceCount() == 0) {
					Intent intent = new Intent(PushNotifyDisplayActivity.this, AppMainEntryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
			}
		});
		TextView centerTxt = (TextView) findViewById(R.id.center_txt);
		centerTxt.setText("通知详情");
		Intent intent = getIntent();
		TextView noticeTitleTxt = (TextView) findViewById(R.id.title);
		// An extra that is missing gives null, and the TextView then shows empty text.
		noticeTitleTxt.setText(intent.getStringExtra("title"));
		TextView publishTimeTxt = (TextView) findViewById(R.id.publish_time);
		publishTimeTxt.setText(intent.getStringExtra("publishTime"));
		TextView contentTxt = (TextView) findViewById(R.id.content);
		contentTxt.setText(intent.getStringExtra("content"));
	}
}
