/*
 * Shows one poster schedule for the current shop as a paged list, with activity rows first and
 * goods rows after them, filled by background threads that post their results to mUIHandler.
 * loadData and onRefresh fetch the first page from mPath with codes 0 and 1. onMore fetches later
 * goods pages with code 2, using mGoodsListService. The handler clears or appends to mDataList and
 * compares its size with the total item count to switch paging on or off and advance
 * mCurrentPageNo. mScheduleNo and mShop are shared by the paging, search and shop-switch paths,
 * and tapping a row or a view inside one opens a goods or activity detail screen.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.BackHidePopupWindowHandler;
import cn.solletra.app.activity.interfaces.IForward;
import cn.solletra.app.activity.interfaces.ImageViewOnClickHandler;
import cn.solletra.app.activity.interfaces.TextViewOnClickHandler;
import cn.solletra.app.activity.interfaces.impl.CommonlyUsedFirstShopRightBtnHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.PosterActivity;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.PosterActivityGoodsListService;
import cn.solletra.app.activity.service.PosterGoodsListNewUIService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 档期活动列表
 */
public class PosterActivityGoodsListActivity extends BaseActivity implements
		PullDownListView.OnRefreshListioner {

	private TextView mTitleTxt;
	/**
	 * First-page request URL built from the server path, the shop number and, when valid, the
	 * schedule number; loadData and onRefresh reuse it, while onMore builds its own URL.
	 */
	private String mPath;
	/**
	 * Starts as the intent extra "scheduleNo", which may be null. updateDataList overwrites it
	 * from every successful first-page response.
	 */
	private String mScheduleNo;

	/**
	 * Popup for picking a commonly used shop; row taps, screen touches, clicks and the back key
	 * all hide it.
	 */
	private CommonlyUsedFirstShopRightBtnHandler commonlyUsedHandler;

	private TextView shopNameTxt;
	private Shop mShop;
	/**
	 * Text of the schedule title after the schedule number and its space; only the search screen
	 * receives it.
	 */
	private String mPosterExpire;
	/**
	 * Serves only load-more pages; first-page and refresh requests go through mDataService.
	 */
	private PosterGoodsListNewUIService mGoodsListService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentViewId(R.layout.poster_activity_goods_list);
		this.titleId = R.string.poster;
		this.showRightBtn = true;
		this.btnRightTxt = "常用首选店";
		super.onCreate(savedInstanceState);

		TextView searchTxt = (TextView) findViewById(R.id.searchale);
		searchTxt.setOnClickListener(listener);
		
		shopNameTxt = (TextView) findViewById(R.id.shop_name);
		shopNameTxt.setOnClickListener(listener);
		// The saved current shop supplies the shop number for every request path and the name
		// shown at the top.
		mShop = mSpService.getCurrentShop();
		setTextStyle(shopNameTxt, mShop.getSiteName(), 15.0f);
		
		TextView categoryTxtView = (TextView) findViewById(R.id.goods_category);
		categoryTxtView.setOnClickListener(this.listener);

		mTitleTxt = (TextView) findViewById(R.id.schedual_txt_title);
		TextView moreTxt=(TextView) findViewById(R.id.schedule_txt_more);
		moreTxt.setOnClickListener(listener);
		
		mPullDownView = (PullDownListView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;

		mDataService = new PosterActivityGoodsListService();
		mGoodsListService = new PosterGoodsListNewUIService();
		mDataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("fontColor", Color.BLACK);
		// Only the four listed keys are bound to views in each row. The other keys in a row map,
		// such as data_id and the prices, travel along for the detail screens.
		mCustomAdapter = new CustomAdapter(this, mDataList,
				R.layout.poster_activity_goods_item, new String[] {
				"data_photo", "data_name",
				"data_indate_phase", "data_des" },
				new int[] { R.id.data_photo, R.id.data_name,
				R.id.data_indate_phase, R.id.data_des },null);
		mListView.setAdapter(mCustomAdapter);
		
		// 为listView设置点击Item事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				commonlyUsedHandler.hidePopupWindow();
				// 获取到点击item的值
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				String dataId = (String) map.get("data_id");
				String activityId=ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY.getSimpleName();
				Class<?> clazz=ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY;
				// Ids beginning with "BL" are activities and open the activity detail screen; any
				// other id, e.g. a goods number, opens the goods detail screen.
				if(dataId.startsWith("BL")){
					activityId=ActivityConstUtils.POSTER_ACTIVITY_DETAIL_ACTIVITY.getSimpleName();
					clazz=ActivityConstUtils.POSTER_ACTIVITY_DETAIL_ACTIVITY;
				}
				// Only String values of the row map become extras, so keys such as poster_price
				// and scheduleNo reach the detail screen and any non-String value is dropped.
				Intent intent = new Intent(
						PosterActivityGoodsListActivity.this.getParent(), clazz);
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					Object value = entry.getValue();
					if (value instanceof String) {
						intent.putExtra(entry.getKey(), (String) value);
					}
				}

				startActivityFromChild(activityId, intent);
			}
		});
		
		// The adapter passes each clickable text and image view in a row here so that its clicks
		// go to the shared listener.
		mCustomAdapter.setTextClickHandler(new TextViewOnClickHandler(){

			@Override
			public void onclickEvent(TextView txtView) {
				txtView.setOnClickListener(listener);
			}
			
		});
		
		
		mCustomAdapter.setImgClickHandler(new ImageViewOnClickHandler() {
			
			@Override
			public void onclickEvent(ImageView imageView) {
				imageView.setOnClickListener(listener);
				
			}
		});
		
		// 常用店的handler
		commonlyUsedHandler = new CommonlyUsedFirstShopRightBtnHandler(group,
				btnRight, mSpService, new IForward() {

					@Override
					public void forward(Shop shop) {
						// Switching shop rebuilds the first-page path with the schedule number
						// currently held, when there is one, then reloads from page one; onMore
						// reads mShop.
						mShop = shop;
						mPath = mServerPath
								+ "schedule.do?method=posterWithActivityListWithGoodsList&shopNo="
								+ shop.getShopNo();
						if(ActivityConstUtils.validateString(mScheduleNo)){
							mPath=mPath+"&scheduleNo="+mScheduleNo;
						}
						loadData();
						// 设置店的名字
						setTextStyle(shopNameTxt, shop.getSiteName(), 15.0f);
						// 保存首选店
						mSpService.saveCurrentShop(shop);
						// 保存常用店列表
						mSpService.saveCommonUsedShopList(shop);

					}
				});

		this.setRightBtnHandler(commonlyUsedHandler);
		// 设置常用店
		group.setCommonlyUsedShopHandler(commonlyUsedHandler);
		// 设置返回键时回退Popup Window处理
		this.setBackHidePopupWindowHandler(new BackHidePopupWindowHandler() {

			@Override
			public void hidePopubWindowHandler() {
				commonlyUsedHandler.hidePopupWindow();
			}
		});

		// With no valid schedule number in the intent, the first request carries only the shop
		// number.
		mPath = mServerPath
				+ "schedule.do?method=posterWithActivityListWithGoodsList&shopNo="
				+ mShop.getShopNo();
		mScheduleNo = getIntent().getStringExtra("scheduleNo");
		
		if(ActivityConstUtils.validateString(mScheduleNo)){
			mPath=mPath+"&scheduleNo="+mScheduleNo;
		}
		loadData();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts a first-page load with code 0 and shows a wait dialog. The handler is bound to the
	 * main thread, so it cannot process the result, or hide the dialog, before this method returns
	 * and mProgressDialog is set.
	 */
	private void loadData() {
		HandleDataListThread dataThread = new HandleDataListThread(mPath,
				mDataService, mUIHandler, 0);
		dataThread.setActivity(this);
		dataThread.start();
		mProgressDialog = showWaitBufferCircle(
				PosterActivityGoodsListActivity.this.getParent(), "请稍等",
				"正在加载档期活动商品列表...", true);
	}

	/**
	 * Reloads the same first page as loadData, but with code 1 and no wait dialog.
	 */
	@Override
	public void onRefresh() {
		HandleDataListThread dataThread = new HandleDataListThread(mPath,
				mDataService, mUIHandler, 1);
		dataThread.setActivity(this);
		dataThread.start();
	}

	/**
	 * msg.what is the code given to the thread, 0, 1 or 2, and msg.obj the parsed DataBean.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				hideWaitBufferCircle(PosterActivityGoodsListActivity.this
						.mProgressDialog);
				DataBean dataBean = (DataBean) msg.obj;
				switch (msg.what) {
				case 0:
					mDataList.clear();
					mCurrentPageNo=1;
					updateDataList(dataBean);
					mtotalItemNum = dataBean.getMtotalItemNum();
					// Example: the total is 25 and the first page gives 10 rows. Since 10 < 25,
					// more-loading is enabled and mCurrentPageNo goes from 1 to 2, which is the
					// page onMore asks for next.
					if (mDataList.size() < mtotalItemNum) {
						mPullDownView.setMore(true);
						//准备分页数要请求数据
						mCurrentPageNo++;
					} else {
						mPullDownView.setMore(false);
					}
					mCustomAdapter.notifyDataSetChanged();
					break;
				case 1:// 刷新
					mDataList.clear();
					// A refresh reads the total again, as the initial load does.
					mCurrentPageNo=1;
					updateDataList(dataBean);
					mtotalItemNum = dataBean.getMtotalItemNum();
					mPullDownView.onRefreshComplete();
					if (mDataList.size() < mtotalItemNum) {
						mPullDownView.setMore(true);
						//准备分页数要请求数据
						mCurrentPageNo++;
					} else {
						mPullDownView.setMore(false);
					}
					mCustomAdapter.notifyDataSetChanged();
					break;
				// Load-more appends to the existing rows instead of clearing them.
				case 2:// more
					updateGoodsList(dataBean);
					mPullDownView.onLoadMoreComplete();
					// The total is not re-read here; it is the one from the last first-page load.
					// With pages of 10, 10 and 5 rows, the size reaches 25 after the third page
					// and paging stops.
					if (mDataList.size() < mtotalItemNum) {
						mPullDownView.setMore(true);
						//准备分页数要请求数据
						mCurrentPageNo++;
					} else {
						mPullDownView.setMore(false);
					}
					mCustomAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				// Any failure in handling, e.g. a null or malformed DataBean, hides the dialog and
				// ends the pull or load-more indicator. mCurrentPageNo is left as it was.
				hideWaitBufferCircle(PosterActivityGoodsListActivity.this
						.mProgressDialog);
				if (msg.what == 1) {
					mPullDownView.onRefreshComplete();
				} else if (msg.what == 2) {
					mPullDownView.onLoadMoreComplete();
				}
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onMore() {
		// mCurrentPageNo has already been advanced by the handler, so this URL names the page
		// after the last one loaded.
		String path = mServerPath
				+ "schedule.do?method=queryScheduleGoodsList&shopNo="
				+ mShop.getShopNo() + "&scheduleNo=" + mScheduleNo
				+ "&currentPageNo=" + mCurrentPageNo;
		
		HandleDataListThread dataThread = new HandleDataListThread(path,
				mGoodsListService, mUIHandler, 2);
		dataThread.setActivity(this);
		dataThread.start();

	}

	// 当屏幕被触碰时。
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 隐藏常用店选择
		commonlyUsedHandler.hidePopupWindow();
		return super.onTouchEvent(event);
	}

	@Override
	protected void updateDataList(DataBean dataBean) throws Exception {
		String retCode = dataBean.getResponseCode();
		// When catchExceptionCode returns true, no rows are added and more-loading is turned off.
		if(!catchExceptionCode(retCode, "当前门店下无促销商品")){
			String scheduleTitle=(String)dataBean.getObj();
			// The schedule number is the first space-separated token of the title, e.g. "S1
			// Spring" gives "S1". Later paging, shop switching and search requests all reuse it,
			// replacing any value from the intent. The rest is the expiry the search is given.
			mScheduleNo=scheduleTitle.split(" ")[0];
			mPosterExpire=scheduleTitle.substring(mScheduleNo.length()+1);
			mTitleTxt.setText(scheduleTitle);
			// Activities are added before goods, so on the first page all activity rows sit above
			// the goods rows.
			List<PosterActivity> activityList=dataBean.getmFirstlist();
			for (PosterActivity activity : activityList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("data_id",activity.getActivityNo());
				map.put("data_photo", activity.getPhotoPath());
				map.put("data_name", activity.getActivityName());
				map.put("data_indate_phase","活动时间:\n"+activity.getActivityTime());
				// The keys ending in an underscore hold the one-line time and the full
				// description, while the plain keys hold the forms shown in the list.
				map.put("data_indate_phase_", "活动时间  "+activity.getActivityTime());
				String activityDesc=activity.getActivityDesc();
				 
				map.put("data_des_",activityDesc);
				activityDesc=cutString(activityDesc);
				map.put("data_des", activityDesc);
				mDataList.add(map);
			}
			List<Goods> goodsList=dataBean.getmSecList();
			for (Goods goods : goodsList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("data_id", goods.getGoodsNo());
				map.put("data_photo", goods.getPhotoPath());
				map.put("data_name", goods.getGoodsName());
				map.put("data_indate_phase","促销时间:\n"+goods.getExpireDatePhase());
				map.put("posterExpire",goods.getExpireDatePhase());
				// Each goods row captures the schedule number as it stands when the row is built.
				map.put("scheduleNo", mScheduleNo);
				String promotionDes=goods.getPromotionDes();
				map.put("promotion_des",promotionDes);
				String posterPrice=goods.getPosterPrice();
				String memberPrice=goods.getMemberPrice();
				// A poster price of "--" means none, so the member price is shown instead. For
				// example, "--" and "9.9" give "会员价：9.9", while "12" gives "海报价：12".
				map.put("data_des", (posterPrice.equals("--")?("会员价："+memberPrice):("海报价："+posterPrice)));
				map.put("poster_price", posterPrice);
				map.put("member_price", memberPrice);
				map.put("promotion_type", goods.getPromotionType());
				map.put("goods_unit",goods.getUnit());
				mDataList.add(map);
			}
		}else{
			mPullDownView.setMore(false);
			mCustomAdapter.notifyDataSetChanged();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void updateGoodsList(DataBean dataBean) throws Exception {
		// On a load-more response the goods come from the first list, unlike the first page, where
		// goods are the second list. No response code is checked here.
		List<Goods> goodsList=dataBean.getmFirstlist();
		for (Goods goods : goodsList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("data_id", goods.getGoodsNo());
			map.put("data_photo", goods.getPhotoPath());
			map.put("data_name", goods.getGoodsName());
			map.put("data_indate_phase","促销时间:\n"+goods.getExpireDatePhase());
			map.put("posterExpire",goods.getExpireDatePhase());
			map.put("scheduleNo", mScheduleNo);
			String promotionDes=goods.getPromotionDes();
			map.put("promotion_des",promotionDes);
			String posterPrice=goods.getPosterPrice();
			String memberPrice=goods.getMemberPrice();
			map.put("data_des", (posterPrice.equals("--")?("会员价："+memberPrice):("海报价："+posterPrice)));
			map.put("poster_price", posterPrice);
			map.put("member_price", memberPrice);
			map.put("promotion_type", goods.getPromotionType());
			map.put("goods_unit",goods.getUnit());
			mDataList.add(map);
		}
	}
	
	/**
	 * Null or empty input gives "暂无描述". Text longer than 15 characters is cut to 15 plus "...", so
	 * 20 characters become 15 and the dots, while exactly 15 characters stay unchanged.
	 */
	private String cutString(String desc){
		String tempDesc="暂无描述";
		if(desc!=null&&desc.length()>15){
			tempDesc=desc.substring(0,15)+"...";
		}else if(desc!=null&&desc.length()>0){
			tempDesc=desc;
		}
		return tempDesc;
	}
	@Override
	protected void onClickHandler(View v) {
		commonlyUsedHandler.hidePopupWindow();
		@SuppressWarnings("unchecked")
		Map<String, Object> dataSet = ActivityConstUtils.getDataSet(v);
		switch (v.getId()) {
		case R.id.shop_name:
			ActivityGroupManager
					.getActivityGroup()
					.startActivityFromChild(
							ActivityConstUtils.SHOP_LIST_ACTIVITY
									.getSimpleName(),
							new Intent(this,
									ActivityConstUtils.SHOP_LIST_ACTIVITY));
			break;
		case R.id.set_item_title:
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;
		case R.id.searchale:
			Intent searchIntent = new Intent(this,
					ActivityConstUtils.SEARCH_ACTIVITY);
			searchIntent.putExtra("scheduleNo", mScheduleNo);
			searchIntent.putExtra("posterExpire", mPosterExpire);
			startActivityFromChild(
					ActivityConstUtils.SEARCH_ACTIVITY.getSimpleName(),
					searchIntent);
			break;
		case R.id.schedule_txt_more:
			ActivityGroupManager
					.getActivityGroup()
					.startActivityFromChild(
							ActivityConstUtils.POSTER_LIST_ACTIVITY
									.getSimpleName(),
							new Intent(this,
									ActivityConstUtils.POSTER_LIST_ACTIVITY));
			break;
		case R.id.goods_category:
			Intent intent = new Intent(this,
					ActivityConstUtils.POSTER_GOODS_CATEGORY_ACTIVITY);
			// The category screen receives the displayed title, which includes both the schedule
			// number and the text after it.
			intent.putExtra("schedualTitle", this.mTitleTxt.getText().toString());
			ActivityGroupManager
					.getActivityGroup()
					.startActivityFromChild(
							ActivityConstUtils.POSTER_GOODS_CATEGORY_ACTIVITY
									.getSimpleName(),intent);
			break;
		// 列表项中图片或文字被点击时，打开对应的详情页
		case R.id.data_photo:
		case R.id.data_name:
		case R.id.data_des:
		case R.id.data_indate_phase:
			// Uses the same "BL" prefix rule as a row tap, then builds a new listener aimed at the
			// chosen detail screen and opens it with the row's data.
			String dataId=(String)dataSet.get("data_id");
			String activityId=ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY.getSimpleName();
			Class<?> clazz=ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY;
			if(dataId.startsWith("BL")){
				activityId=ActivityConstUtils.POSTER_ACTIVITY_DETAIL_ACTIVITY.getSimpleName();
				clazz=ActivityConstUtils.POSTER_ACTIVITY_DETAIL_ACTIVITY;
			}
			mOnClickListenerWithImgOrText = new OnClickListenerWithImgOrText(activityId,clazz);
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;	
		default:
			break;
		}

	}
}
