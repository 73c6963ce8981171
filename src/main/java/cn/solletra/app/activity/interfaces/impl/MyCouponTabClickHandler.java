/*
 * Tab variant of the coupon handler: it routes a logged-out user to login with source tab "TAB2",
 * and for a logged-in user opens the coupon list activity in the current activity group with
 * "TAB2" as the "TAB" extra.
 */
package cn.solletra.app.activity.interfaces.impl;

import android.content.Context;
import android.content.Intent;

import cn.solletra.app.activity.ActivityGroupManager;
import cn.solletra.app.activity.RtgoActivityGroup;
import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.login.filter.LoginFilter;

/**
 * 
 * 我的优惠券
 * 
 * 
 */
public class MyCouponTabClickHandler implements IRightBtnHandler {

	private LoginFilter mLoginFilter;
	private SharedPreferencesService mPreferencesService;
	
	public MyCouponTabClickHandler(Context context) {
		this.mLoginFilter = new LoginFilter();
		this.mPreferencesService = SharedPreferencesService.getInstance(context);
	}
	
	@Override
	public void btnRightHandler() {

		//用户未登录分开起始点登录
		User currentUser = mPreferencesService.getCurrentUser();
		if(null == currentUser) {
			//指定来源Tab
			mLoginFilter.redirectLoginUI("TAB2");
		} else {
					
			RtgoActivityGroup currentActivityGroup = ActivityGroupManager.getActivityGroup();
			Intent interIntent = new Intent(currentActivityGroup.getBaseContext(),ActivityConstUtils.MY_COUPON_LIST_ACTIVITY);
			// The "TAB" extra marks this launch as coming from TAB2, matching the value given to
			// the login redirect above; the button variant sends no extra.
			interIntent.putExtra("TAB", "TAB2");
			currentActivityGroup.startActivityFromChild(ActivityConstUtils.MY_COUPON_LIST_ACTIVITY.getSimpleName(), interIntent);
		}
	}
}
