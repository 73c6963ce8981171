/*
 * Lists the goods of one poster schedule and category for the current shop in a pull-down list
 * that supports refresh and paging. onCreate reads the schedule and category from intent extras,
 * builds the query path and starts a load with code 0. onRefresh reloads the same path with code
 * 1, and onMore adds the current page number and uses code 2. updateDataList turns each returned
 * Goods into a row map whose keys the CustomAdapter binds and whose names match the extras
 * PosterGoodsDetailActivity reads. Image and favorite clicks in a row, and the search icon, are
 * handled in onClickHandler.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.ImageViewOnClickHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.PosterGoodsListService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterGoodsListActivity extends BaseActivity implements PullDownListView.OnRefreshListioner {
	
	private String mScheduleNo;
	private String mCategoryNo;
	private String mCategoryName;
	private String mPosterExpire;
	private String mEditionNo;
	private String mPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.poster_goods_list);
    	titleId = R.string.poster;
        super.onCreate(savedInstanceState);
        ImageView searchImgView = (ImageView)findViewById(R.id.searchale);
        searchImgView.setVisibility(View.VISIBLE);
        searchImgView.setOnClickListener(listener);
        TextView schedualTxtView = (TextView)findViewById(R.id.sub_head_title);
        Intent intent = getIntent();
        mScheduleNo = intent.getStringExtra("scheduleNo");
        mPosterExpire = intent.getStringExtra("posterExpire");
        mCategoryNo = intent.getStringExtra("categoryNo");
        mCategoryName = intent.getStringExtra("categoryName");
        setTextStyle(schedualTxtView, mScheduleNo + " " + mPosterExpire, 15.0F);
        TextView categoryNameTxt = (TextView)findViewById(R.id.category_name);
        setTextStyle(categoryNameTxt, mCategoryName, 15.0F);
        mPullDownView = (PullDownListView)findViewById(R.id.pull_down_view);
        mPullDownView.setRefreshListioner(this);
        // The list view is the one inside the pull-down view, so the adapter and item clicks
        // attach to it.
        mListView = mPullDownView.mListView;
        mDataService = new PosterGoodsListService();
        String activityId = ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY.getSimpleName();
        Class clazz = ActivityConstUtils.POSTER_GOODS_DETAIL_ACTIVITY;
        mOnClickListenerWithImgOrText = new OnClickListenerWithImgOrText(activityId, clazz);
        // Row clicks and image clicks both lead to the detail activity, one through this item
        // listener and the other through mOnClickListenerWithImgOrText.
        ItemOnClickListener itemOnClickListener = new ItemOnClickListener(activityId, clazz);
        mListView.setOnItemClickListener(itemOnClickListener);
        mDataList = new ArrayList<Map<String, Object>>();
        // Keys and view ids pair by position: data_photo to goods_img, btnFavorite to
        // btn_favorite, promotion_type to promotion_type, and so on. The eight keys must stay
        // aligned with the eight ids.
        mCustomAdapter = new CustomAdapter(this, mDataList, R.layout.poster_goods_list_item, new String[] {"data_photo", "data_name", "data_id",
        		"goods_unit", "poster_price", "member_price", "btnFavorite", "promotion_type"}, new int[] {R.id.goods_img, 
        		R.id.goods_name, R.id.goods_no, R.id.goods_unit, R.id.poster_price, R.id.member_price, R.id.btn_favorite, R.id.promotion_type}, new HashMap<String, Object>());
        mListView.setAdapter(mCustomAdapter);
        mCustomAdapter.setTextClickHandler(mTextViewOnClickHandler);
        Shop shop = mSpService.getCurrentShop();
        String shopNo = shop.getShopNo();
        // For example, schedule A1, shop S9 and category C3 give a path ending in
        // "&scheduleNo=A1&shopNo=S9&categoryNo=C3". Paging appends the page number after
        // categoryNo.
        mPath = mServerPath + "scheduleGoods.do?method=list&scheduleNo=" + mScheduleNo + "&shopNo=" + shopNo
        + "&categoryNo=" + mCategoryNo;
        // Row images get the shared click listener, like the search icon set up above.
        mCustomAdapter.setImgClickHandler(new ImageViewOnClickHandler() {
			
			@Override
			public void onclickEvent(ImageView imageView) {
				imageView.setOnClickListener(listener);
			}
		});
        loadPosterGoodsList();
        mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在加载海报商品列表...", true);
	}

	private void loadPosterGoodsList() {
		HandleDataListThread thread = new HandleDataListThread(mPath, mDataService, mUIHandler, 0);
		thread.setActivity(this);
		thread.start();
	}

	/**
	 * 刷新下拉列表，重新加载数据
	 */
	@Override
	public void onRefresh() {
		// Reloads the base path, without a page number, under code 1.
		HandleDataListThread thread = new HandleDataListThread(mPath, mDataService, mUIHandler, 1);
		thread.setActivity(this);
		thread.start();
	}
	
	/**
	 * 加载下拉列表，翻页
	 */
	@Override
	public void onMore() {
		// For example, with mCurrentPageNo 2, the path ends in "&currentPageNo=2".
		String path = mPath + "&currentPageNo=" + mCurrentPageNo;
		HandleDataListThread thread = new HandleDataListThread(path, mDataService, mUIHandler, 2);
		thread.setActivity(this);
		thread.start();
	}

	@Override
	protected void onClickHandler(View v) {
		// Read before the switch for every case, though only the image and favorite cases use it.
		// In the favorite case it may be null, which is checked below.
		Map<String, Object> dataSet = ActivityConstUtils.getDataSet(v);
		switch(v.getId()) {
		case R.id.goods_img:
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;
		case R.id.btn_favorite:
			User user = mSpService.getCurrentUser();
			// A user counts as logged in when present and its status is not "0". Otherwise the
			// login screen is shown.
			if(user != null && !"0".equals(user.getStatus())) {
				if(dataSet == null) {
					showToast("收藏失败");
					return;
				}
				String phone = user.getPhone();
				Goods goods = new Goods();
				goods.setScheduleNo(mScheduleNo);
				goods.setGoodsNo((String)dataSet.get("data_id"));
				goods.setGoodsName((String)dataSet.get("data_name"));
				goods.setUnit((String)dataSet.get("goods_unit"));
				goods.setPosterPrice((String)dataSet.get("poster_price"));
				goods.setMemberPrice((String)dataSet.get("member_price"));
				goods.setPhotoPath((String)dataSet.get("data_photo"));
				// Takes the second "-"-separated part, so "X-Y" stores "Y".
				String expireDateStr = mPosterExpire.split("-")[1];
				goods.setExpireDate(expireDateStr);
				goods.setPromotionType((String)dataSet.get("promotion_type"));
				goods.setPromotionDes((String)dataSet.get("promotion_des"));
				addFavorite(phone, goods);
			} else {
				mLoginFilter.redirectLoginUI();
			}
			break;
		// Search gets the schedule number and the full posterExpire value, not only the part after
		// "-".
		case R.id.searchale:
			Intent searchIntent = new Intent(this, ActivityConstUtils.SEARCH_ACTIVITY);
			searchIntent.putExtra("scheduleNo", mScheduleNo);
			searchIntent.putExtra("posterExpire", mPosterExpire);
			startActivityFromChild(ActivityConstUtils.SEARCH_ACTIVITY.getSimpleName(), searchIntent);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void updateDataList(DataBean dataBean) throws Exception {
		// Rows are appended only when catchExceptionCode returns false for the response code; the
		// no-goods-for-this-shop message goes with that check. Existing rows are kept.
		String retCode = dataBean.getResponseCode();
		if(!catchExceptionCode(retCode, "该门店下无可供查看的海报商品")) {
			// The first list is taken as Goods through an unchecked generic conversion, which is
			// why the warning is suppressed.
			List<Goods> goodsList = dataBean.getmFirstlist();
			for(Goods goods : goodsList) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Each row carries the listing context (schedule, expire, edition, category) next
				// to the goods fields, so that context travels with the row's map.
				map.put("scheduleNo", mScheduleNo);
				map.put("posterExpire", mPosterExpire);
				map.put("editionNo", mEditionNo);
				map.put("categoryNo", mCategoryNo);
				map.put("data_id", goods.getGoodsNo());
				map.put("data_name", goods.getGoodsName());
				map.put("data_photo", goods.getPhotoPath());
				map.put("goods_unit", goods.getUnit());
				map.put("promotion_type", goods.getPromotionType());
				map.put("promotion_des", goods.getPromotionDes());
				map.put("poster_price", goods.getPosterPrice());
				map.put("member_price", goods.getMemberPrice());
				// An empty placeholder so the favorite view has a value to bind.
				map.put("btnFavorite", "");
				mDataList.add(map);
			}
		}
	}
	
}
