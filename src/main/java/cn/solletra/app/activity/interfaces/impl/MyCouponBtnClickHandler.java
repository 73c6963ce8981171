/*
 * Handles the coupon button: with no current user in SharedPreferencesService it sends the user to
 * the login screen, otherwise it opens the coupon list activity inside the current activity group.
 */
package cn.solletra.app.activity.interfaces.impl;

import android.content.Context;
import android.content.Intent;

import cn.solletra.app.activity.ActivityGroupManager;
import cn.solletra.app.activity.RtgoActivityGroup;
import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.MyCouponService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.login.filter.LoginFilter;

/**
 * 
 * 我的优惠券，非登录态跳转到登录页面
 * 
 * 
 */
public class MyCouponBtnClickHandler implements IRightBtnHandler {

	private Context mContext;
	private LoginFilter mLoginFilter;
	private MyCouponService mMyCouponService;
	private SharedPreferencesService mPreferencesService;
	
	public MyCouponBtnClickHandler(Context context) {
		this.mContext = context;
		this.mLoginFilter = new LoginFilter();
		this.mMyCouponService = new MyCouponService(context);
		this.mPreferencesService = SharedPreferencesService.getInstance(context);
	}
	
	@Override
	public void btnRightHandler() {

		//用户未登录分开起始点登录
		User currentUser = mPreferencesService.getCurrentUser();
		// A null from getCurrentUser is taken to mean nobody is logged in.
		if(null == currentUser) {
			mLoginFilter.redirectLoginUI();
		} else {
				RtgoActivityGroup currentActivityGroup = ActivityGroupManager.getActivityGroup();
				// The intent is built from the group's base context, and the activity's simple
				// class name serves as the id passed with it to startActivityFromChild.
				Intent interIntent = new Intent(currentActivityGroup.getBaseContext(),ActivityConstUtils.MY_COUPON_LIST_ACTIVITY);
				String id = ActivityConstUtils.MY_COUPON_LIST_ACTIVITY.getSimpleName();
				currentActivityGroup.startActivityFromChild(id, interIntent);
		}
	}
}
