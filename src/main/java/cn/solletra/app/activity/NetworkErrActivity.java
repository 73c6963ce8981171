/*
 * Shows the network-error layout under its title and does nothing on clicks.
 */
package cn.solletra.app.activity;

import android.os.Bundle;
import android.view.View;

/**
 * 断网界面
 * 
 */
public class NetworkErrActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentViewId(R.layout.network_err);
		titleId = R.string.neterr;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onClickHandler(View v) {

	}
}
