/*
 * Lists the signed-in user's locally stored coupons and keeps their state current with the server.
 * On start, the useable coupons from the local store are validated through a background thread,
 * which replies to mUIHandler with message code 0. The header's right button either pulls the
 * coupons back from the server (code 15) or clears used or expired coupons, depending on the
 * selected tab. mCouponList caches the local rows, and the tab listener filters it into mDataList,
 * which backs the list adapter. Every path that changes the store re-reads mCouponList so that
 * later tab switches match the store.
 */
package cn.solletra.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.interfaces.ImageViewOnClickHandler;
import cn.solletra.app.activity.interfaces.TextViewOnClickHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.CouponStateService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.MyCouponService;
import cn.solletra.app.activity.service.RetrieveMyCouponService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.BarcodeCreater;
import cn.solletra.app.activity.view.CustomAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponListActivity extends BaseActivity {

	private static final String NO_COUPON_DATA = "本地没有可用优惠券";

	private String mMobile;
	
	private ListView mCouponListView;
	
	private LocalDataService mMyCouponService;
	
	private DataService mRetrieveMyCouponService;

	private CustomAdapter mAdapter;

	private List<Map<String, Object>> mDataList;
	
	private OnClickListenerWithImgOrText mOnClickListenerWithImgOrText;
	
	private List<Goods> mCouponList;

	private String couponState;

	private ProgressDialog mProgressDialog;
	
	/**
	 * Receives the results of the background threads started by this activity, where what is the
	 * code passed to HandleDataListThread. It hides the progress dialog first, for every message,
	 * because both requests open one before they start.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    
		    hideWaitBufferCircle(mProgressDialog);

			switch (msg.what) {

			case 0:
				updateDataDB(msg);
				break;
				
			case 15:
			    try {
			        DataBean dataBean = (DataBean) msg.obj;
			        final String retCode = dataBean.getResponseCode();
			        
			        // When catchExceptionCode handles the response code, the handler returns
			        // without touching the store or the list.
			        if (catchExceptionCode(retCode, "找回优惠券失败,可能是因为您的优惠券全部已过期或者您还未下载过优惠券。")) {
			            return;
			        }
			        
			        final List<Goods> couponList = dataBean.getmFirstlist();
			        if (couponList.size() == 0) {
			            showToast("找回优惠券失败！");
			            break;
			        }
			        // Retrieved coupons are written to the local store first, and queryCouponList
			        // then rebuilds the list from the store, not from the reply.
			        mMyCouponService.updateCouponDataDB(couponList);
			        queryCouponList();

			    } catch (Exception e) {
			        hideWaitBufferCircle(mProgressDialog);
			        e.printStackTrace();
			    }
			    break;

			default:
				break;
			}

		}

		// Handles the validation reply. "403" and "404" only raise a warning, and "-1" changes
		// nothing. Any other code is passed to updateCouponflag as the coupon numbers to mark.
		// Every path then reloads the list, so the local coupons still show when the network check
		// fails.
		private void updateDataDB(Message msg) {

			try {
				DataBean dataBean = (DataBean) msg.obj;
				String couponNoStr = dataBean.getResponseCode();

				String warningMsg = null;
				if ("403".equals(couponNoStr)) {
				    warningMsg = "您的手机未连接网路,无法验证优惠券的有效性";
				} else if ("404".equals(couponNoStr)) {
				    warningMsg = "在验证优惠券的有效性时出现网络异常,请检查网络";
				} else if (!"-1".equals(couponNoStr)) {
					mMyCouponService.updateCouponflag(couponNoStr);
				}
				
				if (warningMsg != null) {
                    showlongToast(warningMsg);
                }

				queryCouponList();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reloads mCouponList with the phone number as the only query argument and shows the
		// coupons that match the useable tab's filter: overdue flag not "-1" and coupon flag "1".
		// The list is cleared before the query, so an empty store leaves the view empty after the
		// toast.
		private void queryCouponList() {
			mDataList.clear();
			
			mCouponList = mMyCouponService.queryDataList(new String[]{mMobile});
			if (mCouponList == null || mCouponList.size() <= 0) {
				showToast(NO_COUPON_DATA);
				return;
			}
			
			for (Goods coupon : mCouponList) {
				if (!"-1".equals(coupon.getOverdueFlag())
						&& "1".equals(coupon.getCouponFlag())) {
					
					mDataListAddData(coupon);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, title, drawable and right-button flag are assigned before super.onCreate so
		// that they are already set when the base class's onCreate runs.
		setContentViewId(R.layout.my_coupon_goods_list);
		
		titleId = R.string.mycoupon;
		drawableId = R.drawable.retrieve_my_coupon;
		showRightBtn = true;
		super.onCreate(savedInstanceState);
		
		setRightBtnHandler(new RetrieveCouponRightBtnHandler());
		
		mCouponListView = (ListView) findViewById(R.id.list_view);

		mMyCouponService = new MyCouponService(this);
		mRetrieveMyCouponService = new RetrieveMyCouponService();
		
		mMobile = mSpService.getCurrentUser().getPhone();

		String activityId = ActivityConstUtils.MY_COUPON_DETAIL_ACTIVITY
				.getSimpleName();
		Class clazz = ActivityConstUtils.MY_COUPON_DETAIL_ACTIVITY;
		mOnClickListenerWithImgOrText = new BaseActivity.OnClickListenerWithImgOrText(activityId, clazz);

		mDataList = new ArrayList<Map<String,Object>>();
		// The key array and the view-id array are parallel, so key i fills view i, for example
		// "couponName" into R.id.coupon_name. The keys must match the ones that mDataListAddData
		// puts, including the spelling "counponCodeImg".
		mAdapter = new CustomAdapter(this, mDataList, R.layout.my_coupon_list_item, new String[] {
						"couponPhoto", "couponName", "couponPrice", "expireDate", "counponCodeImg", "couponNo", "rule", "delBtn"
				},
				new int[] { R.id.coupon_photo, R.id.coupon_name, R.id.coupon_price, R.id.expire_date, R.id.coupon_code_img, R.id.coupon_no, R.id.use_rule_desc, R.id.btn_del }, null);
		mCouponListView.setAdapter(mAdapter);
		
		// Clicks on image and text views in each row are routed to the inherited listener, which
		// leads to onClickHandler for the delete button and the rule text.
		mAdapter.setImgClickHandler(new ImageViewOnClickHandler() {
            
            @Override
            public void onclickEvent(ImageView imageView) {
                imageView.setOnClickListener(listener);
            }
        });
		
		mAdapter.setTextClickHandler(new TextViewOnClickHandler() {
            
            @Override
            public void onclickEvent(TextView txtView) {
            	txtView.setOnClickListener(listener);
            }
        });

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.coupon_tab_group);
		RadioButton radioButtonUseable = (RadioButton) findViewById(R.id.radio_coupon_useable);
		// The useable tab is checked before the listener is registered, so this initial check does
		// not run the tab filter. The first fill comes from the validation reply instead.
		radioButtonUseable.setChecked(true);
		
		MyOnCheckedChangeListener checkedListener = new MyOnCheckedChangeListener();
		radioGroup.setOnCheckedChangeListener(checkedListener);
		
		loadMyCouponListData();
	}
	
	
	/**
	 * Reads the coupons stored for the phone number with "1" as a second query argument. It joins
	 * the numbers of those whose overdue flag is not "-1" and starts the server validation. An
	 * empty result only shows a toast, and no request is sent.
	 */
	private void loadMyCouponListData() {
		
		mCouponList = mMyCouponService.queryDataList(new String[]{mMobile, "1"});
		
		// 查询本地是否有优惠券
        if (mCouponList.size() == 0) {
            showToast(NO_COUPON_DATA);
            return;
        }

		String couponNoStr = "";
		// j counts the numbers already appended, so commas go only between items. Coupons A, B and
		// C, where B has overdue flag "-1", give "A,C".
		for (int i = 0, j = 0; i < mCouponList.size(); i++) {
			Goods coupon = mCouponList.get(i);
			if (!"-1".equals(coupon.getOverdueFlag())) {
				
				if (j > 0) {
					couponNoStr += ",";
				}
				couponNoStr += coupon.getCouponNo();
				
				j++;
			}
		}
		
		// When validateString rejects the joined string, no request is sent and no progress dialog
		// opens.
		if (!ActivityConstUtils.validateString(couponNoStr)) {
			return;
		}

		// 从网络上验证优惠券的有效性
		String requestUrl = "favorableGoods.do";
        String path = mServerPath + requestUrl;

        couponState = "0";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("method", "isCouponUsed");
        paramsMap.put("markNo", mMobile);
        paramsMap.put("couponNoStr", couponNoStr);
        paramsMap.put("couponState", couponState);
        
        // The parameters are stored on the CouponStateService singleton before the thread starts,
        // and the same instance is handed to the thread.
        CouponStateService.getInstance().setPostReqMap(paramsMap);
        HandleDataListThread thread = new HandleDataListThread(path, CouponStateService.getInstance(),
                    mUIHandler, 0);
        thread.setActivity(this);
        thread.start();

        // Dialogs here use getParent() as their context. The dialog is hidden by mUIHandler when
        // the reply for code 0 arrives.
        mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在验证优惠券的有效性...", true);
	}

    @Override
	protected void onClickHandler(View v) {
		// dataSet is the row map built by mDataListAddData. Deleting uses its couponCode and
		// couponNo, and the rule text passes the whole map to the detail activity.
		final Map<String, Object> dataSet = ActivityConstUtils.getDataSet(v);
		switch (v.getId()) {
		case R.id.btn_del:
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("删除优惠券");
			builder.setMessage("您确定要删除此优惠券吗？");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String couponCode = (String) dataSet.get("couponCode");
							String couponNo = (String) dataSet.get("couponNo");
							mMyCouponService.delBy(couponCode, couponNo);

							// Removes the very map object taken from the clicked view, so only
							// that row leaves the visible list.
							mDataList.remove(dataSet);
							mAdapter.notifyDataSetChanged();
							// Re-reads the coupons so that later tab switches no longer show the deleted one.
							mCouponList = mMyCouponService.queryDataList(new String[]{mMobile});

						}
					}).setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}
					).show();
			break;
		case R.id.use_rule_desc:
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;
		}
	}
	
	/**
	 * Rebuilds mDataList from the cached mCouponList, not from the store. It also swaps the right
	 * button's action and icon to match the tab. Useable needs overdue flag not "-1" and coupon
	 * flag "1". Used needs only coupon flag "0". Outdated needs overdue flag "-1" and coupon flag
	 * "1".
	 */
	private final class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mDataList.clear();
			
			switch (checkedId) {
			case R.id.radio_coupon_useable:
				if (mCouponList != null && mCouponList.size() > 0) {
					
					for (Goods coupon : mCouponList) {
						if (!"-1".equals(coupon.getOverdueFlag())
								&& "1".equals(coupon.getCouponFlag())) {
							
							mDataListAddData(coupon);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(NO_COUPON_DATA);
				}
				
				setRightBtnHandler(new RetrieveCouponRightBtnHandler());
				drawableId = R.drawable.retrieve_my_coupon;
				setMainTilte(drawableId);
				
				break;
			case R.id.radio_coupon_used:
				
				if (mCouponList != null && mCouponList.size() > 0) {
					
					for (Goods coupon : mCouponList) {
						if ("0".equals(coupon.getCouponFlag())) {
							
							mDataListAddData(coupon);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(NO_COUPON_DATA);
				}
				

				setRightBtnHandler(new ClearUsedCouponRightBtnHandler());
				drawableId = R.drawable.clear1_my_coupon;
				setMainTilte(drawableId);
				
				break;
			case R.id.radio_coupon_outdated:
				
				if (mCouponList != null && mCouponList.size() > 0) {
					
					for (Goods coupon : mCouponList) {
						if ("-1".equals(coupon.getOverdueFlag())
								&& "1".equals(coupon.getCouponFlag())) {
							
							mDataListAddData(coupon);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(NO_COUPON_DATA);
				}
				
				setRightBtnHandler(new ClearExpireCouponRightBtnHandler());
				drawableId = R.drawable.clear2_my_coupon;
				setMainTilte(drawableId);
				
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Turns one coupon into a row map. The barcode bitmap encodes the coupon number at 450 by 90.
	 * couponCode, goodsNo and couponRule are bound to no view, but they travel with the row to the
	 * delete and detail actions. "rule" is a fixed label for the rule link.
	 */
	private void mDataListAddData(Goods coupon) {
		
		Map<String, Object> map = new HashMap<String, Object>();

		Bitmap bitmap = BarcodeCreater.creatBarcode(mContext,
				coupon.getCouponNo(), 450, 90, false);

		map.put("couponCode", coupon.getCouponCode());
		map.put("goodsNo", coupon.getGoodsNo());
		map.put("couponName", coupon.getGoodsName());
		map.put("couponNo", coupon.getCouponNo());
		map.put("couponPrice", coupon.getCouponPrice());
		map.put("couponPhoto", coupon.getPhotoPath());
		map.put("expireDate", coupon.getExpireDate());
		map.put("counponCodeImg", bitmap);
		map.put("couponRule", coupon.getRuleDescript());

		map.put("rule", "使用规则");

		mDataList.add(map);
	}
	
	
	/**
	 * Runs the retrieval on a background thread with code 15, so the reply reaches the case-15
	 * branch of mUIHandler.
	 */
	private void retrieveMyCoupon(String path) {
		HandleDataListThread thread = new HandleDataListThread(path, mRetrieveMyCouponService,
				mUIHandler, 15);
		thread.setActivity(this);
		thread.start();
	}
	
	private final class RetrieveCouponRightBtnHandler implements IRightBtnHandler {

		@Override
        public void btnRightHandler() {
			User user = mSpService.getCurrentUser();
			// The phone number goes into the query string of the URL, while validation sends its
			// values through the service's post map.
			String path = mServerPath + "favorableGoods.do?method=mycoupon&mobile=" + user.getPhone();
			retrieveMyCoupon(path);
			
			mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在获取优惠券数据...", true);
        }
	}
	
	private final class ClearUsedCouponRightBtnHandler implements IRightBtnHandler {

		@Override
        public void btnRightHandler() {

			User user = mSpService.getCurrentUser();
			String phone = user.getPhone();
			
			// Clearing runs only when the store reports used coupons for this phone. This handler
			// is set only while the used tab is shown, so emptying the whole visible list matches
			// what was removed.
			boolean noUsedCoupon = mMyCouponService.isEmptyForUsedCoupon(phone);
			if (!noUsedCoupon) {
				
				mMyCouponService.clearUsedCouponBy(phone);
				
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				
				mCouponList = mMyCouponService.queryDataList(new String[]{phone});
			}
        }
	}
	
	private final class ClearExpireCouponRightBtnHandler implements IRightBtnHandler {

		@Override
        public void btnRightHandler() {
			
			User user = mSpService.getCurrentUser();
			String phone = user.getPhone();
			// Collects the expired coupon numbers first and passes them to clearExpireCoupon. An
			// empty list leaves both the store and the view untouched.
			List<String> couponNoList = mMyCouponService.queryExpireCouponBy(phone);
			
			if (!couponNoList.isEmpty()) {
				mMyCouponService.clearExpireCoupon(phone, couponNoList);
				
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				
				mCouponList = mMyCouponService.queryDataList(new String[]{phone});
			}
        }
	}
}
