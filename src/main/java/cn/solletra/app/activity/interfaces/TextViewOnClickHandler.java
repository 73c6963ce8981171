package cn.solletra.app.activity.interfaces;

import android.widget.TextView;

/**
 * Callback for a click on a TextView; the clicked view is passed in.
 */
public interface TextViewOnClickHandler {

	/**
	 * TextView点击事件处理
	 * @param text TextView
	 */
	void onclickEvent(TextView text);
}
