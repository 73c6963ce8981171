/*
 * Single-method callback for closing a popup window dropdown.
 */
package cn.solletra.app.activity.interfaces;

/**
 * 关闭PopupWindow下拉框
 * 
 *
 */
public interface BackHidePopupWindowHandler {

	void hidePopubWindowHandler();
}
