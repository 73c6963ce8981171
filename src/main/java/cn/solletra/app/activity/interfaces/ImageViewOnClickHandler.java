package cn.solletra.app.activity.interfaces;

import android.widget.ImageView;

/**
 * Callback for a click on an ImageView; the clicked view is passed in.
 */
public interface ImageViewOnClickHandler {

	/**
	 * ImageView点击事件处理
	 * @param img ImageView
	 */
	void onclickEvent(ImageView img);
}
