/*
 * Lists the coupons of the current shop in a pull-down list and lets the user claim one. onCreate
 * builds the list request path from the shop number and starts a HandleDataListThread tagged 0.
 * Pull-down refresh uses tag 1 and paging uses tag 2, all with the same list service.
 * updateDataList turns each returned Goods into a row map for CustomAdapter. A tap on a row photo
 * opens the detail screen, and the download button starts a request tagged 25. downloadCoupon,
 * given a download result, stores the claimed coupon locally from the row data kept in mDataSet
 * since the click.
 */
package cn.solletra.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.solletra.app.activity.interfaces.ImageViewOnClickHandler;
import cn.solletra.app.activity.interfaces.impl.MyCouponBtnClickHandler;
import cn.solletra.app.activity.model.CouponRes;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.CouponListService;
import cn.solletra.app.activity.service.DownloadCouponService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.MyCouponService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements
		PullDownListView.OnRefreshListioner {

	/**
	 * Opens the detail activity for a tapped photo with the row's data; it is built with the same
	 * activity id and class as the row click listener.
	 */
	private OnClickListenerWithImgOrText mOnClickListenerWithImgOrText;

	/**
	 * List request URL for the current shop, set once in onCreate and reused by the first load,
	 * refresh and paging.
	 */
	private String mPath;

	// 优惠券服务对象
	private DownloadCouponService mDownloadCouponService;

	// 点击传递的数据
	private Map<String, Object> mDataSet;

	// 我的优惠券数据服务
	private LocalDataService myCouponService;

	/**
	 * Layout, title, icon and right-button settings are assigned before super.onCreate, so they
	 * are already set when the base class's onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentViewId(R.layout.coupon);
		titleId = R.string.coupon;
		drawableId = R.drawable.btn_my_coupon;
		showRightBtn = true;
		super.onCreate(savedInstanceState);

		mPullDownView = (PullDownListView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;

		mDataService = new CouponListService();
		mDownloadCouponService = new DownloadCouponService();
		myCouponService = new MyCouponService(this);

		mDataList = new ArrayList<Map<String, Object>>();
		// Row map keys are bound by position to the view ids that follow, so couponPhotoPath goes
		// to coupon_photo, goodsName to coupon_name, and so on; they must match the keys written
		// in updateDataList.
		mCustomAdapter = new CustomAdapter(this, mDataList,
				R.layout.coupon_list_item, new String[] { "couponPhotoPath",
						"goodsName", "expireDate", "couponPrice", "download",
						"share" }, new int[] { R.id.coupon_photo,
						R.id.coupon_name, R.id.expire_date, R.id.coupon_price,
						R.id.btn_down_coupon }, null);
		mListView.setAdapter(mCustomAdapter);

		mCustomAdapter.setTextClickHandler(mTextViewOnClickHandler);

		// The row click and the photo click share this id and target class, so both lead to the
		// same coupon detail screen.
		String activityId = ActivityConstUtils.COUPON_DETAIL_ACTIVITY
				.getSimpleName();
		Class<?> clazz = ActivityConstUtils.COUPON_DETAIL_ACTIVITY;
		// Each photo view the adapter binds is given the activity's shared listener field rather
		// than a listener of its own.
		mCustomAdapter.setImgClickHandler(new ImageViewOnClickHandler() {

			public void onclickEvent(ImageView imageView) {
				imageView.setOnClickListener(listener);

			}
		});

		ItemOnClickListener itemOnClickListener = new ItemOnClickListener(
				activityId, clazz);

		mListView.setOnItemClickListener(itemOnClickListener);

		mOnClickListenerWithImgOrText = new OnClickListenerWithImgOrText(
				activityId, clazz);

		setRightBtnHandler(new MyCouponBtnClickHandler(this));

		// The shop number in the query comes from the stored current shop, so a shop change needs
		// a new path.
		Shop shop = mSpService.getCurrentShop();
		mPath = mServerPath + "favorableGoods.do?method=list&shopNo="
				+ shop.getShopNo();
		loadCouponListData();

		mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
				"正在加载优惠券数据列表...", true);
	}

	/**
	 * 监听事件的处理
	 * 
	 * @param v
	 */
	protected void onClickHandler(View v) {

		// The clicked row's data goes into a field, not a local, because downloadCoupon reads it
		// later; a second click before the result arrives replaces it.
		mDataSet = ActivityConstUtils.getDataSet(v);
		switch (v.getId()) {

		case R.id.coupon_photo: // 对图标进行的操作
			// 获取url数据，跳转到详情信息页面，如果没有数据，消息提示信息
			mOnClickListenerWithImgOrText.startActivity(mDataSet);
			break;

		case R.id.btn_down_coupon: // 下载优惠券
			User user = mSpService.getCurrentUser();
			// A missing user, or one whose status is "0", is sent to login and no request is made.
			if (user == null || "0".equals(user.getStatus())) {

				mLoginFilter.redirectLoginUI();
				return;
			}
			String goodsNo = (String) mDataSet.get("goodsNo");

			String couponCode = (String) mDataSet.get("couponCode");
			// For phone P, goods G and code C the query ends markNo=P&articleCode=G&couponCode=C.
			String path = mServerPath
					+ "favorableGoods.do?method=download&markNo="
					+ user.getPhone() + "&articleCode=" + goodsNo
					+ "&couponCode=" + couponCode;

			// Tag 25 marks a download, apart from the list tags 0 to 2, and uses the download
			// service instead of the list service.
			HandleDataListThread t = new HandleDataListThread(path,
					mDownloadCouponService, mUIHandler, 25);
			t.start();

			mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
					"正在下载优惠券...", true);

			break;

		default:
			break;
		}

	}

	/**
	 * 加载优惠券列表
	 */
	private void loadCouponListData() {
		HandleDataListThread t = new HandleDataListThread(mPath, mDataService,
				mUIHandler, 0);
		t.setActivity(this);
		t.start();

	}

	/**
	 * 重新加载最新数据
	 */
	@Override
	public void onRefresh() {
		// Refresh requests the plain path with no currentPageNo, under tag 1.
		HandleDataListThread t = new HandleDataListThread(mPath, mDataService,
				mUIHandler, 1);
		t.setActivity(this);
		t.start();

	}

	/**
	 * 加载更多的优惠券代金券数据
	 */
	@Override
	public void onMore() {
		// Paging appends the inherited page counter, so with path P and page 3 the URL is
		// P&currentPageNo=3.
		String path = mPath + "&currentPageNo=" + mCurrentPageNo;
		HandleDataListThread t = new HandleDataListThread(path, mDataService,
				mUIHandler, 2);
		t.setActivity(this);
		t.start();
	}

	/**
	 * 更新数据列表
	 */
	protected void updateDataList(DataBean dataBean) throws Exception {

		String retCode = dataBean.getResponseCode();
		// An error response code skips building rows; the text passed names the case of a shop
		// with no coupons.
		boolean hasError = catchExceptionCode(retCode, "当前门店下无优惠券数据");
		if (!hasError) {
			List<Goods> couponList = (List<Goods>) dataBean.getmFirstlist();
			String expireDatePhase = null;
			String[] expireDates = null;
			String expireDate = null;
			Map<String, Object> item = null;
			// Rows are appended to mDataList, the list the adapter was given; nothing here clears
			// it first.
			for (Goods coupon : couponList) {
				item = new HashMap<String, Object>();
				item.put("couponCode", coupon.getCouponCode());
				item.put("goodsNo", coupon.getGoodsNo());
				item.put("goodsName", coupon.getGoodsName());

				expireDatePhase = coupon.getExpireDatePhase();
				expireDate = "";
				// Only the part after the first dash becomes the expiry, so "A-B" yields "B" and
				// "A-B-C" also yields "B". A phase with no dash, or one failing validateString,
				// leaves it empty.
				if (ActivityConstUtils.validateString(expireDatePhase)) {
					expireDates = expireDatePhase.split("-");
					if (expireDates.length > 1) {
						expireDate = expireDates[1];
					}
				}
				item.put("expireDate", expireDate);
				// No list view shows couponRule; it is kept in the row map so downloadCoupon can
				// read it back from the clicked row.
				item.put("couponRule", coupon.getRuleDescript());
				item.put("couponPrice", coupon.getCouponPrice());
				item.put("couponPhotoPath", coupon.getPhotoPath());
				item.put("download", "立即领取");
				item.put("share", "分享优惠");
				mDataList.add(item);
			}
		}

	}

	/**
	 * 处理下载优惠券的结果
	 * 
	 * @param dataBean
	 */
	protected void downloadCoupon(DataBean dataBean) {

		String retCode = dataBean.getResponseCode();
		boolean hasError = catchExceptionCode(retCode, "下载失败");
		if (!hasError) {
			List<CouponRes> couponResList = (List<CouponRes>) dataBean
					.getmFirstlist();
			// Only the first CouponRes is read, and a result flag of "1" means the claim
			// succeeded.
			CouponRes couponRes = couponResList.get(0);
			if ("1".equals(couponRes.getResultFlag())) {
				User user = mSpService.getCurrentUser();
				// The saved coupon is rebuilt from the clicked row in mDataSet plus the coupon
				// number the server returned, then flagged "1" and stored under the current user's
				// phone.
				Goods coupon = new Goods();
				coupon.setCouponCode((String) mDataSet.get("couponCode"));
				coupon.setGoodsNo((String) mDataSet.get("goodsNo"));
				coupon.setGoodsName((String) mDataSet.get("goodsName"));
				coupon.setRuleDescript((String) mDataSet.get("couponRule"));
				coupon.setCouponPrice((String) mDataSet.get("couponPrice"));
				coupon.setPhotoPath((String) mDataSet.get("couponPhotoPath"));
				coupon.setCouponNo(couponRes.getCouponNo());
				coupon.setExpireDate((String) mDataSet.get("expireDate"));
				coupon.setCouponFlag("1");
				myCouponService.saveData(user.getPhone(), coupon);

				// 消息提示下载完成啊
				showToast("下载成功");
			} else {
				// Any other flag shows the server's message and nothing is saved.
				showToast(couponRes.getResultMesg());
			}

		}

	}
}
