/*
 * Shows a title and body text taken as string resource ids from the commonDescTitle and commonDesc
 * extras, falling back to R.string.default_string, with the right title button hidden.
 */
package cn.solletra.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class CommonDescriptActivity extends BaseActivity {
	private TextView commonDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which inflates contentViewId.
		setContentViewId(R.layout.common_descript);
		super.onCreate(savedInstanceState);
		btnRight.setVisibility(View.INVISIBLE);
		int descTitle = getIntent().getIntExtra("commonDescTitle",
				R.string.default_string);
		int desc = getIntent().getIntExtra("commonDesc",
				R.string.default_string);
		// 功能提示
		TextView tipsTxt = (TextView) findViewById(R.id.common_desc_title);
		setTextStyle(tipsTxt, descTitle, 20.0f);

		commonDesc = (TextView) findViewById(R.id.common_desc);
		commonDesc.setText(desc);
	}

	@Override
	protected void onClickHandler(View v) {
	}
}
