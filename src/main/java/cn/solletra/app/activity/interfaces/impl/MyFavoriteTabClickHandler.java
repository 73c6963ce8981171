/*
 * Tab variant of the favorites handler: it differs from the button variant only by tagging the
 * source tab as "TAB4", both in the login redirect for a logged-out user and as the "TAB" extra on
 * the intent that opens the favorite goods list.
 */
package cn.solletra.app.activity.interfaces.impl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.solletra.app.activity.ActivityGroupManager;
import cn.solletra.app.activity.RtgoActivityGroup;
import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.MyFavoriteGoodsService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.login.filter.LoginFilter;

import java.util.List;

/**
 * 
 * 我的收藏
 * 
 * 
 */
public class MyFavoriteTabClickHandler implements IRightBtnHandler {

	private Context mContext;
	private LoginFilter mLoginFilter;
	private MyFavoriteGoodsService mMyFavoriteService;
	private SharedPreferencesService mPreferencesService;
	
	public MyFavoriteTabClickHandler(Context context) {
		this.mContext = context;
		this.mLoginFilter = new LoginFilter();
		this.mMyFavoriteService = new MyFavoriteGoodsService(context);
		this.mPreferencesService = SharedPreferencesService.getInstance(context);
	}
	
	@Override
	public void btnRightHandler() {

		//用户未登录分开起始点登录
		User currentUser = mPreferencesService.getCurrentUser();
		if(null == currentUser) {
			//指定来源Tab
			mLoginFilter.redirectLoginUI("TAB4");
		} else {
			
			//检查用户是否存在收藏商品
			List<Goods> goodsList = mMyFavoriteService.queryDataList(new String[]{currentUser.getPhone()});
			if(0 == goodsList.size()) {
				Toast.makeText(mContext, "您还未收藏任何促销商品", Toast.LENGTH_SHORT).show();
			} else {
				RtgoActivityGroup currentActivityGroup = ActivityGroupManager.getActivityGroup();
				Intent interIntent = new Intent(currentActivityGroup.getBaseContext(),ActivityConstUtils.MY_FAVORITE_GOODS_LIST_ACTIVITY);
				// The same "TAB4" value as the login redirect, so either path reports the
				// favorites tab as its source.
				interIntent.putExtra("TAB", "TAB4");
				currentActivityGroup.startActivityFromChild(ActivityConstUtils.MY_FAVORITE_GOODS_LIST_ACTIVITY.getSimpleName(), interIntent);
			}
		}
	}
}
