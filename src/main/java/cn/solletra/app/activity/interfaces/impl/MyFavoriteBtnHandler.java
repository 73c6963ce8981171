/*
 * Handles the favorites button: a logged-out user is sent to the login screen, and for a logged-in
 * user favorites are looked up by phone number. An empty result only shows a short toast, while
 * any saved goods open the favorite goods list inside the current activity group.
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

public class MyFavoriteBtnHandler implements IRightBtnHandler {

	private Context mContext;
	private LoginFilter mLoginFilter;
	private MyFavoriteGoodsService mMyFavoriteService;
	private SharedPreferencesService mPreferencesService;
	
	public MyFavoriteBtnHandler(Context context) {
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
			mLoginFilter.redirectLoginUI();
		} else {
			
			//检查用户是否存在收藏商品
			List<Goods> goodsList = mMyFavoriteService.queryDataList(new String[]{currentUser.getPhone()});
			if(0 == goodsList.size()) {
				Toast.makeText(mContext, "您还未收藏任何促销商品", Toast.LENGTH_SHORT).show();
			} else {
				RtgoActivityGroup currentActivityGroup = ActivityGroupManager.getActivityGroup();
				Intent interIntent = new Intent(currentActivityGroup.getBaseContext(),ActivityConstUtils.MY_FAVORITE_GOODS_LIST_ACTIVITY);
				// The activity's simple class name is the id handed to startActivityFromChild
				// together with the intent.
				String id = ActivityConstUtils.MY_FAVORITE_GOODS_LIST_ACTIVITY.getSimpleName();
				currentActivityGroup.startActivityFromChild(id, interIntent);
			}
		}
	}
}
