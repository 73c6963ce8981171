/*
 * Shows the promotional poster list of the current shop, read from the server's
 * "schedule.do?method=list" endpoint. onCreate builds the adapter over mDataList, sets mPath from
 * the current shop and calls loadData. onRefresh and onMore reuse mPath, and onMore adds a page
 * number. Each request runs on a HandleDataListThread that reports to mUIHandler with mode 0, 1 or
 * 2, and updateDataList turns each returned poster into one row. Picking a shop in the
 * commonly-used-shop popup rewrites mPath, reloads the list and saves the shop; clicks and touches
 * close that popup first.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.BackHidePopupWindowHandler;
import cn.solletra.app.activity.interfaces.IForward;
import cn.solletra.app.activity.interfaces.TextViewOnClickHandler;
import cn.solletra.app.activity.interfaces.impl.CommonlyUsedFirstShopRightBtnHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Schema;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.PosterListService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterListActivity extends BaseActivity implements PullDownListView.OnRefreshListioner {

	private List<Shop> commonUsedShopList;

	private CommonlyUsedFirstShopRightBtnHandler commonlyUsedHandler;

	private String mPath;

	private TextView shopNameTxt;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout id, title and right-button settings are assigned before super.onCreate is called.
		setContentViewId(R.layout.poster_schema_list);
		titleId = R.string.poster;
		showRightBtn = true;
		btnRightTxt = "常用首选店";
		super.onCreate(savedInstanceState);
		Shop shop = mSpService.getCurrentShop();
		shopNameTxt = (TextView) findViewById(R.id.shop_name);
		shopNameTxt.setOnClickListener(this.listener);
		// Shows the current shop's site name at size 15; tapping it opens the shop list through
		// the shop_name case in onClickHandler.
		setTextStyle(shopNameTxt, shop.getSiteName(), 15);
		findViewById(R.id.goods_category).setVisibility(View.GONE);
		TextView searchTxt = (TextView) findViewById(R.id.searchale);
		searchTxt.setOnClickListener(this.listener);
		mPullDownView = (PullDownListView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;
		mDataService = new PosterListService();
		mDataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("fontColor", Color.BLACK);
		// Binds each row map's "posterTitle" value to set_item_title in black; updateDataList is
		// what fills that key.
		mCustomAdapter = new CustomAdapter(this, mDataList,
				R.layout.set_list_item, new String[] { "posterTitle" },
				new int[] { R.id.set_item_title }, paramsMap);
		mListView.setAdapter(mCustomAdapter);
		// Gives every row title the activity's shared listener, so a tap on a row reaches
		// onClickHandler under R.id.set_item_title.
		mCustomAdapter.setTextClickHandler(new TextViewOnClickHandler() {
			@Override
			public void onclickEvent(TextView txtView) {
				txtView.setOnClickListener(listener);
			}

		});
		String activityId = ActivityConstUtils.POSTER_ACTIVITY_GOODS_LIST_ACTIVITY
				.getSimpleName();
		Class<?> targetActivity = ActivityConstUtils.POSTER_ACTIVITY_GOODS_LIST_ACTIVITY;
		// A row tap opens the poster goods list activity and passes it that row's data set.
		mOnClickListenerWithImgOrText = new OnClickListenerWithImgOrText(
				activityId, targetActivity);
		commonUsedShopList = mSpService.getCommonUsedShopList();
		// The popup callback points mPath at the chosen shop, reloads, shows the shop name and
		// saves the shop as both current and commonly used.
		commonlyUsedHandler = new CommonlyUsedFirstShopRightBtnHandler(group,
				btnRight, mSpService, new IForward() {
					@Override
					public void forward(Shop shop) {
						// 常用首选店选择回调
						mPath = mServerPath
								+ "schedule.do?method=list&shopNo="
								+ shop.getShopNo();
						loadData();
						setTextStyle(shopNameTxt, shop.getSiteName(), 15);
						mSpService.saveCurrentShop(shop);
						mSpService.saveCommonUsedShopList(shop);
					}
				});
		setRightBtnHandler(commonlyUsedHandler);
		group.setCommonlyUsedShopHandler(commonlyUsedHandler);
		setBackHidePopupWindowHandler(new BackHidePopupWindowHandler() {
			@Override
			public void hidePopubWindowHandler() {
				commonlyUsedHandler.hidePopupWindow();
			}
		});
		// For shopNo S01 this gives mServerPath + "schedule.do?method=list&shopNo=S01", with no
		// page number.
		mPath = mServerPath + "schedule.do?method=list&shopNo="
				+ shop.getShopNo();
		loadData();
	}

	private void loadData() {
		HandleDataListThread thread = new HandleDataListThread(mPath,
				mDataService, mUIHandler, 0);
		thread.setActivity(this);
		thread.start();
		// The wait dialog uses the parent activity as its context and is kept in mProgressDialog.
		mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在加载促销海报列表...",
				true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh() {
		// A pull-down refresh requests the same first-page path as loadData, but shows no wait
		// dialog.
		HandleDataListThread thread = new HandleDataListThread(mPath,
				mDataService, mUIHandler, 1);
		thread.setActivity(this);
		thread.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onMore() {
		// For example, page 3 gives "...&shopNo=S01&currentPageNo=3".
		String path = mPath + "&currentPageNo=" + mCurrentPageNo;
		HandleDataListThread thread = new HandleDataListThread(path,
				mDataService, mUIHandler, 2);
		thread.setActivity(this);
		thread.start();
	}

	@Override
	protected void updateDataList(DataBean dataBean) throws Exception {
		// If catchExceptionCode accepts the code (it is given a no-posters message), "load more"
		// is turned off and the adapter is redrawn without adding rows.
		String retCode = dataBean.getResponseCode();
		if (catchExceptionCode(retCode, "当前门店下无促销海报")) {
			mPullDownView.setMore(false);
			mCustomAdapter.notifyDataSetChanged();
			return;
		}
		// The poster list is cast without a check. Rows are appended to mDataList, and nothing is
		// cleared here.
		for (Schema poster : (List<Schema>) dataBean.getmFirstlist()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("scheduleNo", poster.getScheduleNo());
			map.put("title", poster.getName());
			map.put("posterExpire", poster.getPosterExpire());
			// For a poster named "Sale" with schedule number P01, the row shows "Sale" on one line
			// and "P01 " followed by the expiry on the next.
			map.put("posterTitle", poster.getName() + "\n"
					+ poster.getScheduleNo() + " " + poster.getPosterExpire());
			mDataList.add(map);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the commonly-used-shop popup before normal
		// handling.
		commonlyUsedHandler.hidePopupWindow();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onClickHandler(View v) {
		// The popup is closed before any click is handled, and the view's data set is read before
		// the switch.
		commonlyUsedHandler.hidePopupWindow();
		@SuppressWarnings("unchecked")
		final Map<String, Object> dataSet = ActivityConstUtils
				.getDataSet(v);
		switch (v.getId()) {
		case R.id.set_item_title:
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;
		case R.id.searchale:
			Intent searchIntent = new Intent(this,
					ActivityConstUtils.SEARCH_ACTIVITY);
			// Search opens as a child activity whose id is its class's simple name.
			startActivityFromChild(ActivityConstUtils.SEARCH_ACTIVITY
					.getSimpleName(), searchIntent);
			break;
		case R.id.shop_name:
			// The shop list is started through the activity group, not through this activity.
			ActivityGroupManager.getActivityGroup().startActivityFromChild(
					ActivityConstUtils.SHOP_LIST_ACTIVITY.getSimpleName(),
					new Intent(PosterListActivity.this,
							ActivityConstUtils.SHOP_LIST_ACTIVITY));
		default:
		}
	}

}
