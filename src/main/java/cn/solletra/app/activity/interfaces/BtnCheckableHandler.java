package cn.solletra.app.activity.interfaces;

import android.widget.Checkable;

/**
 * 按钮checked事件和unchecked事件处理接口
 * 
 *
 */
public interface BtnCheckableHandler {

	/**
	 * Button只定义了OnClick事件，这里根据Checkable属性重新定义了Checked以及UnChecked
	 * @param checkable
	 */
	void onCheckableEvent(Checkable checkable);
}
