/*
 * Hosts every child page inside one window and keeps mIdList as a stack of their ids in launch
 * order, the last id being the page on screen. startActivityFromChild pushes or re-pushes a page,
 * first clearing the stack for tab launches and pruning pages that no longer fit the saved user.
 * finishFromChild, reached when a hosted page finishes, for example from goBack or the back key,
 * pops the top page and restarts the one beneath. selectedByActivityId keeps the static tab
 * buttons of RtgoAppTabActivity in step with the shown page, and at the bottom of the stack the
 * back key offers to exit instead of popping.
 */
package cn.solletra.app.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.solletra.app.activity.interfaces.impl.CommonlyUsedFirstShopRightBtnHandler;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.ExitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 主窗体.
 */
public class RtgoActivityGroup extends ActivityGroup {
	/**
	 * 公用偏好设置
	 */
	protected SharedPreferencesService mSpService;
	/**
	 * 公用门店服务.
	 */
	private LocalDataService mLocalShopService;
	/**
	 * 子窗口管理
	 */
	private LocalActivityManager mActivityManager;
	/**
	 * Activity ID 列表
	 */
	private ArrayList<String> mIdList;

	/**
	 * 处理常用门店右边的按钮
	 */
	private CommonlyUsedFirstShopRightBtnHandler rightBtnHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mIdList == null)
			mIdList = new ArrayList<String>();
		mSpService = SharedPreferencesService.getInstance(this);
		mLocalShopService = new LocalShopService(this);
		mActivityManager = getLocalActivityManager();

		//加载门店名称到内存
		List<String> shopNames = ActivityConstUtils.getShopNames();
		// Shop names are loaded from local storage only when the shared in-memory list is empty,
		// so an already filled list is reused.
		if (shopNames.size() == 0){
			ActivityConstUtils.setShopNames(mLocalShopService.queryAllShopNames());
		}
	}

	/**
	 * 启动子窗口.
	 *
	 * @param id     子窗口ID
	 * @param intent 子窗口要使用的Intent
	 */
	public void startActivityFromChild(String id, Intent intent) {
		//在切换页面之前，调用此方法，会隐藏已经启动的PopupWindow
		if (rightBtnHandler != null){
			rightBtnHandler.hidePopupWindow();
		}
		//类似于单例模式，把前一个Activity的子Activity都销毁，重新打开一个新的Activity实例
		String tabFlag = intent.getStringExtra("TAB"); //获取Tab的标记
		// Any intent carrying a TAB extra starts a fresh stack: all hosted pages are destroyed, so
		// [Home, Login] followed by a tab launch of Home leaves only the new Home.
		if (ActivityConstUtils.validateString(tabFlag)) {//如果是从Tab启动，则视为重新创建
			for (String item : mIdList){
				mActivityManager.destroyActivity(item,true);
			}
			mIdList.clear();
		}
		//类似于单例模式，把扫描Activity重新打开一个新的Activity实例
		String scanId = ActivityConstUtils.SCAN_ACTIVITY.getSimpleName();
		// The scan page is destroyed whenever any page is started, so each visit to it gets a new
		// instance.
		if (mIdList.contains(scanId)){
			mActivityManager.destroyActivity(scanId,true);
			mIdList.remove(scanId);
		}
		//如果已经包含了此activity,则先删除,再添加
		if (mIdList.contains(id)) {
			mIdList.remove(id);
		}
		//根据id改变底部tab的选中状态
		selectedByActivityId(id);
		//若果currentUser不为空,对登录名,注册按钮进行不同的处理
		User user = mSpService.getCurrentUser();
		// Once a user is saved, login and register pages are dropped from the stack.
		if (user != null){
			removeByActivityId(user);
		}
        //如果当前用户定位的门店为空,则赋值为默认门店
        Shop shop = mSpService.getCurrentShop();
        // With no saved shop, a fixed default shop is saved both as the current shop and into the
        // commonly used list.
        if (shop == null){
            Shop defaultShop = new Shop();
			defaultShop.setProvinceNo("4");
			defaultShop.setProvinceName("北京市");
			defaultShop.setCityNo("13");
			defaultShop.setCityName("丰台区");
			defaultShop.setShopNo("1313");
			defaultShop.setSiteName("玉蜓桥店");
            mSpService.saveCurrentShop(defaultShop);
            mSpService.saveCommonUsedShopList(defaultShop);
        }
		// With CLEAR_TOP, LocalActivityManager replaces an existing page of the same id with a new
		// instance instead of reusing it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = mActivityManager.startActivity(id, intent);
		if (window != null) {
			View view = window.getDecorView();
			mIdList.add(id);
			slideInOut("1", view);
			setContentView(view);
		}
	}

	/**
	 * 登录登录名,注册按钮根据id进行不同处理
	 *
	 * @param user
	 */
	private void removeByActivityId(User user) {
		String key = ActivityConstUtils.LOGIN_ACTIVITY.getSimpleName();
		if (mIdList.contains(key)) {
			mActivityManager.destroyActivity(key, true);//删除登录页面实例对象
			mIdList.remove(key);
		}
		key = ActivityConstUtils.REGISTER_ACTIVITY.getSimpleName();
		if (mIdList.contains(key)) {
			mActivityManager.destroyActivity(key, true);//删除注册页面实例对象
			mIdList.remove(key);
		}
		// Card pages are dropped only for a user whose code is non-empty and not "-2", the code a
		// fresh registration saves; such a new user keeps the unbind-card page.
		if (ActivityConstUtils.validateString(user.getCode()) && !"-2".equals(user.getCode())) {
			key = ActivityConstUtils.UNBIND_CARD_ACTIVITY.getSimpleName();
			if (mIdList.contains(key)) {
				mActivityManager.destroyActivity(key, true);//删除未绑卡页面实例对象
				mIdList.remove(key);
			}
			key = ActivityConstUtils.BIND_CARD_STEP1_ACTIVITY.getSimpleName();
			if (mIdList.contains(key)) {
				mActivityManager.destroyActivity(key, true);//删除绑卡第一步页面实例对象
				mIdList.remove(key);
			}
			key = ActivityConstUtils.BIND_CARD_STEP2_ACTIVITY.getSimpleName();
			if (mIdList.contains(key)) {
				mActivityManager.destroyActivity(key, true);//删除绑卡第二步页面实例对象
				mIdList.remove(key);
			}
			key = ActivityConstUtils.BIND_CARD_STEP3_ACTIVITY.getSimpleName();
			if (mIdList.contains(key)) {
				mActivityManager.destroyActivity(key, true);//删除绑卡第三步页面实例对象
				mIdList.remove(key);
			}
		}
	}

	/**
	 * 根据activity Id选中底部tab
	 *
	 * @param id
	 */
	private void selectedByActivityId(String id) {
		// Reads the static buttons set in RtgoAppTabActivity.onCreate, so that activity must have
		// been created first; ids matching no check, such as SET_LIST_ACTIVITY, leave the
		// selection unchanged.
		if (ActivityConstUtils.HOME_ACTIVITY.getSimpleName().equals(id)) {
			RtgoAppTabActivity.btn0.setChecked(true);
		}
		if (ActivityConstUtils.MY_COUPON_LIST_ACTIVITY.getSimpleName().equals(id) || ActivityConstUtils.MY_COUPON_DETAIL_ACTIVITY.getSimpleName().equals(id)) {
			RtgoAppTabActivity.btn1.setChecked(true);
		}
		if (ActivityConstUtils.BIND_CARD_ACTIVITY.getSimpleName().equals(id) || ActivityConstUtils.UNBIND_CARD_ACTIVITY.getSimpleName().equals(id)) {
			RtgoAppTabActivity.btn2.setChecked(true);
		}
		if (ActivityConstUtils.MY_FAVORITE_GOODS_LIST_ACTIVITY.getSimpleName().equals(id) || ActivityConstUtils.MY_FAVORITE_GOODS_DETAIL_ACTIVITY.getSimpleName().equals(id)) {
			RtgoAppTabActivity.btn3.setChecked(true);
		}

	}

	/**
	 * 子窗口切换动画,"-1"为向右滑入,否则向左滑入
	 *
	 * @param slideOut
	 * @param decorView
	 */
	private void slideInOut(String slideOut, View decorView) {
		int id = R.anim.push_left_in;
		// startActivityFromChild passes "1" for a left push and finishFromChild passes "-1" for a
		// right push.
		if ("-1".equals(slideOut)) {
			id = R.anim.push_right_in;
		}
		Animation animation = AnimationUtils.loadAnimation(this, id);
		decorView.startAnimation(animation);
	}

	/**
	 * 返回上一个Activity
	 */
	public void goBack() {
		int size = mIdList.size();
		// With one page or none nothing happens; otherwise the top page's finish reaches
		// finishFromChild, because a hosted activity's finish goes to its parent group.
		if (size > 1) {
			String key = mIdList.get(size - 1);
			Activity activity = mActivityManager.getActivity(key);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean handled = true;
		// Only the back key's down event is consumed, returning true even when nothing is
		// finished; every other event, including the back key's up event, goes to the default
		// dispatch.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			//隐藏popupwindow
			if (rightBtnHandler != null){
				rightBtnHandler.hidePopupWindow();
			}
			int size = mIdList.size();
			if (size > 1) {
				String key = mIdList.get(size - 1);
				Activity activity = mActivityManager.getActivity(key);
				if (activity != null) {
					activity.finish();
				}
			} else {
				// At the bottom of the stack back opens the exit dialog instead of finishing the
				// last page.
				User user = mSpService.getCurrentUser();
				exit(user,"退出");
			}
		} else {
			handled = super.dispatchKeyEvent(keyEvent);
		}
		return handled;
	}

	/**
	 * 删除当前Activity,并重新启动上一个Activity实例对象
	 *
	 * @param activity 当前对象
	 */
	@Override
	public void finishFromChild(Activity activity) {
		int lastIndex = mIdList.size() - 1;
		// The bottom page is never popped, so the stack keeps at least one entry; the activity
		// argument is ignored and the top id is popped, e.g. [Home, Login, Register] becomes
		// [Home, Login] and Login is shown again.
		if (lastIndex < 1){
			return;
		}
		//删除当前的Activity
		String lastKey = mIdList.get(lastIndex);
		mActivityManager.destroyActivity(lastKey, true);
		mIdList.remove(lastIndex);
		//启动上一个Activity
		lastIndex--;
		String key = mIdList.get(lastIndex);
		selectedByActivityId(key);
		Activity lastActivity = mActivityManager.getActivity(key);
		Intent lastIntent =lastActivity.getIntent();
		// The previous page's own intent already carries CLEAR_TOP from its launch; adding
		// SINGLE_TOP makes LocalActivityManager hand it to the existing instance rather than
		// recreate it.
		lastIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = mActivityManager.startActivity(key, lastIntent);
		View view = window.getDecorView();
		slideInOut("-1", view);
		setContentView(view);
	}

	/**
	 * 退出应用.
	 */
	private void exit(User user,String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		// Not cancelable, so only the two buttons close it; confirming destroys and nulls the
		// application's map manager before ExitApplication exits.
		builder.setTitle("物美乐惠提示您").setMessage("确定"+msg+"吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//释放百度地图管理器
					RtgoApplication app = (RtgoApplication)RtgoActivityGroup.this.getApplication();
					if (app.mBMapManager != null) {
						app.mBMapManager.destroy();
						app.mBMapManager = null;
					}
					ExitApplication.getInstance().exit();
				}
			}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The stored handler's popup is hidden at the start of every page switch and every back-key
	 * press; while null there is nothing to hide.
	 */
	public void setCommonlyUsedShopHandler(CommonlyUsedFirstShopRightBtnHandler rightBtnHandler) {
		this.rightBtnHandler = rightBtnHandler;
	}
}
