/*
 * Start-up activity that opens the tab host activity and then finishes itself, so it does not
 * remain on the back stack.
 */
package cn.solletra.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 应用入口：打开底部选项卡框架
 */
public class AppMainEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, RtgoAppTabActivity.class));
		finish();
	}
}
