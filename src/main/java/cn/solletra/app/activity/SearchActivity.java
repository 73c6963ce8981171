/*
 * Searches the current shop's promoted goods by name and lists them. The query button posts
 * method, name and shopNo through PosterGoodsSearchService on a HandleDataListThread. The thread's
 * what-0 message reaches mUIHandler, which clears the list and refills mDataList with one map per
 * Goods. CustomAdapter binds the map keys to row views. Row taps and image taps open the goods
 * detail screen, and the favorite button rebuilds a Goods from the row's map and saves it for the
 * logged-in user. The search box shows mHintTxt as placeholder text by swapping it in and out on
 * focus changes.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.ImageViewOnClickHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.PosterGoodsSearchService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
	private EditText nameEditText;
	private ProgressDialog mProgressDialog;
	private String mScheduleNo;
	private String mShopNo;
	private String mPosterExpire;
	private DataService mPosterGoodsListService;
	private ListView mListView;
	private List<Map<String, Object>> mDataList;
	private CustomAdapter mAdapter;
	private OnClickListenerWithImgOrText mOnClickListenerWithImgOrText;
	/**
	 * Created as a field, so it posts to the thread that built the activity.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDataList.clear();
				// the list shows no rows of an earlier search, even when this one finds none
				mAdapter.notifyDataSetChanged();
				updateGoodsList(msg);
				break;
			default:
				break;
			}
		}
		// Hides the wait dialog before reading the result, so it closes even when nothing is
		// found.
		private void updateGoodsList(Message msg) {
			try {
				SearchActivity.this.hideWaitBufferCircle(mProgressDialog);
				DataBean dataBean = (DataBean) msg.obj;
				String retCode = dataBean.getResponseCode();
				// When this returns true, no rows are added, so the list stays empty after the
				// clear.
				if (!catchExceptionCode(retCode, "无商品数据")) {
					List<Goods> goodsList = dataBean.getmFirstlist();
					Map<String, Object> map;
					for (Goods goods : goodsList) {
						map = new HashMap<String, Object>();
						map.put("data_id", goods.getGoodsNo());
						map.put("data_photo", goods.getPhotoPath());
						map.put("data_name", goods.getGoodsName());
						// The display text gets a prefix and line break. The raw phase is kept
						// under posterExpire for the favorite split in onClickHandler.
						map.put("data_indate_phase", "促销时间:\n" + goods.getExpireDatePhase());
						map.put("posterExpire", goods.getExpireDatePhase());
						// Every row gets the same schedule number, taken from the intent.
						map.put("scheduleNo", mScheduleNo);
						String promotionDes = goods.getPromotionDes();
						map.put("promotion_des", promotionDes);
						// The same description is stored under two keys, one for display and one
						// read back when saving a favorite.
						map.put("data_des", promotionDes);
						map.put("poster_price", goods.getPosterPrice());
						map.put("member_price", goods.getMemberPrice());
						map.put("promotion_type", goods.getPromotionType());
						map.put("goods_unit", goods.getUnit());
						mDataList.add(map);
						Log.i("DataListInfo","mDataList.size()=" + mDataList.size());
					}
					// The adapter is notified once, after all rows are added.
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				SearchActivity.this.hideWaitBufferCircle(mProgressDialog);
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.search);
		titleId=R.string.goods_search;
		super.onCreate(savedInstanceState);
		btnRight.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.center_txt)).setText("商品查询");
		Intent intent = getIntent();
		mScheduleNo = intent.getStringExtra("scheduleNo");
		// The shop number comes from the stored current shop, not from the intent.
		mShopNo = mSpService.getCurrentShop().getShopNo();
		mPosterExpire = intent.getStringExtra("posterExpire");
		mPosterGoodsListService = new PosterGoodsSearchService();
		nameEditText = (EditText) findViewById(R.id.search_keyword);
		// mHintTxt is a field initializer, so it is already set when onCreate runs.
		nameEditText.setText(mHintTxt);
		// Gaining focus clears the hint text. Losing focus with an empty box puts the hint back,
		// so the box never stays blank.
		nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mHintTxt.equals(nameEditText.getText().toString())) {
						nameEditText.setText("");
					}
				} else {
					if (nameEditText.getText() == null || "".equals(nameEditText.getText().toString())) {
						nameEditText.setText(mHintTxt);
					}
				}
			}
		});
		
		// Both the image listener and the row listener open the same goods detail activity.
		String activityId = ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY.getSimpleName();
		Class<?> clazz=ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY;
		mOnClickListenerWithImgOrText = new OnClickListenerWithImgOrText(
				activityId, clazz);
		ItemOnClickListener itemOnClickListener = new ItemOnClickListener(
				activityId, clazz);
		mDataList = new ArrayList<Map<String, Object>>();
		mListView = (ListView) findViewById(R.id.list_view);
		// Keys and view ids pair up by position: data_photo goes to goods_img, data_name to
		// goods_name, and so on.
		mAdapter = new CustomAdapter(this, mDataList, R.layout.poster_goods_list_item,
				new String[] { "data_photo", "data_name",
						"data_id", "goods_unit", "poster_price", "member_price",
						"btnFavorite", "promotion_type" }, new int[] {
						R.id.goods_img, R.id.goods_name, R.id.goods_no,
						R.id.goods_unit, R.id.poster_price, R.id.member_price,
						R.id.btn_favorite, R.id.promotion_type }, new HashMap());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemOnClickListener);
		// Each image the adapter reports gets the same listener as the query button.
		mAdapter.setImgClickHandler(new ImageViewOnClickHandler() {
			public void onclickEvent(ImageView view) {
				view.setOnClickListener(listener);
			}
		});
		mAdapter.setTextClickHandler(mTextViewOnClickHandler);
		
		ImageButton btnQuery = (ImageButton) findViewById(R.id.btn_query);
		btnQuery.setOnClickListener(listener);
	}

	protected void onClickHandler(View v) {
		// The row's map; it is checked for null only in the favorite branch.
		Map<String, Object> dataSet = ActivityConstUtils.getDataSet(v);
		switch (v.getId()) {
		case R.id.goods_img: //进入商品详情
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;
		case R.id.btn_favorite: //收藏
			User user = mSpService.getCurrentUser();
			// Favorites need a logged-in user. A missing user, or one with status "0", is sent to
			// login.
			if (user == null || "0".equals(user.getStatus())) {
				mLoginFilter.redirectLoginUI();
				break;
			}
			if (dataSet == null) {
				showToast("收藏失败");
				break;
			}
			String phone = user.getPhone();
			Goods goods = new Goods();
			goods.setScheduleNo(mScheduleNo);
			goods.setGoodsNo((String) dataSet.get("data_id"));
			goods.setGoodsName((String) dataSet.get("data_name"));
			goods.setUnit((String) dataSet.get("goods_unit"));
			goods.setPosterPrice((String) dataSet.get("poster_price"));
			goods.setMemberPrice((String) dataSet.get("member_price"));
			goods.setPhotoPath((String) dataSet.get("data_photo"));
			// Keeps the text after the first '-'. For example, a phase "A-B" gives "B". The phase
			// must contain a '-'.
			String expireDateStr = ((String) dataSet.get("posterExpire")).split("-")[1];
			goods.setExpireDate(expireDateStr);
			goods.setPromotionType((String) dataSet.get("promotion_type"));
			goods.setPromotionDes((String) dataSet.get("promotion_des"));
			addFavorite(phone, goods);
			break;
		case R.id.btn_query:
			String name = nameEditText.getText().toString();
			// Searching for the hint text itself, or for an empty string, only shows the hint as a
			// toast and sends no request.
			if (mHintTxt.equals(name) || "".equals(name)) {
				showToast(mHintTxt);
				break;
			}
			String path = mServerPath + "/scheduleGoods.do";
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("method", "search");
			paramsMap.put("name", name);
			paramsMap.put("shopNo", mShopNo);
			// The parameters must be set on the service before the thread starts, because the
			// thread receives only the path and the service.
			mPosterGoodsListService.setPostReqMap(paramsMap);
			HandleDataListThread hThread = new HandleDataListThread(path, mPosterGoodsListService, mUIHandler, 0);
			hThread.setActivity(this);
			hThread.start();
			// The dialog is created after the thread starts. This is still in time, because the
			// result is delivered to this UI thread only after this method returns.
			mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在查询促销商品...", true);
			break;
		}
	}
	/**
	 * The placeholder text used for the search box and for the empty-query toast.
	 */
	private String mHintTxt = "请输入商品名称";
}
