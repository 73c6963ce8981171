/*
 * Loads the current shop's category tree for one poster schedule and shows each top-level category
 * as a bold heading above a grid of its child categories. onCreate takes the schedule number and
 * expire date from the schedualTitle extra, builds the query path, and starts a
 * HandleDataListThread with mUIHandler and code 0. When mUIHandler receives a message, it hides
 * the wait dialog, appends the returned categories to mDataList and refreshes the adapter, which
 * holds that same list. Clicking a child cell opens the goods list through
 * mOnClickListenerWithImgOrText, and the shop name and search texts open the shop list and search
 * screens.
 */
package cn.solletra.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.TextViewOnClickHandler;
import cn.solletra.app.activity.model.Category;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.PosterDetailService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.NoScrollBarGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterGoodsCategoryActivity extends BaseActivity {
	
	/**
	 * A flat BaseAdapter, not an expandable one: each row carries its own grid of child
	 * categories.
	 */
	private MySimpleExpandableListAdapter mListAdapter;
	
	/**
	 * 分类数据
	 */
	private List<Category> mDataList;
	
	/**
	 * 订单期号
	 */
	private String mScheduleNo;
	private String mExpireDate;
	private String mEditionNo;
	private String mPath;
	private String mPosterExpire;
	
	/**
	 * Three drawables handed to every child grid's CustomAdapter through setBackGroundImageToItem.
	 */
	private static int[] backgroundImageIds = {R.drawable.bg_green, R.drawable.bg_blue, R.drawable.bg_red};
	
	/**
	 * 主线程消息处理对象，用于更新UI界面
	 */
	Handler mUIHandler = new Handler() {
		// The no-argument Handler is bound to the looper of the thread that constructs the
		// activity. Only what 0, the code loadData passes to the thread, is handled. The wait
		// dialog is hidden before the switch, so it closes for any message.
		public void handleMessage(Message msg) {
			hideWaitBufferCircle(mProgressDialog);
			DataBean dataBean = (DataBean) msg.obj;
			switch (msg.what) {
			case 0:
				try {
					updateDataList(dataBean);
				} catch (Exception e) {
					hideWaitBufferCircle(mProgressDialog);
					e.printStackTrace();
				}
				// This runs even after a caught exception, so the list redraws with whatever
				// mDataList holds at that point.
				mListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The layout and title are set before super.onCreate so they are already in place when the
    	// base class's onCreate runs.
    	setContentViewId(R.layout.poster_schema_details);
    	titleId = R.string.goods_category;
        super.onCreate(savedInstanceState);
        TextView searchTxt = (TextView)findViewById(R.id.searchale);
        searchTxt.setOnClickListener(listener);
        TextView shopNameTxt = (TextView)findViewById(R.id.shop_name);
        shopNameTxt.setOnClickListener(listener);
        // getCurrentShop must return a shop here. Its site name labels the shop text and its shop
        // number goes into the query path.
        Shop shop = mSpService.getCurrentShop();
        setTextStyle(shopNameTxt, shop.getSiteName(), 15.0F);
        String schedualTitle = getIntent().getStringExtra("schedualTitle");
        // The title is read as "scheduleNo expireDate", split on spaces. For example, "A1 B2"
        // gives schedule "A1" and expire date "B2"; "A1" alone leaves the expire date unset. A
        // null title or one of a single character leaves both fields unset.
        if(ActivityConstUtils.validateString(schedualTitle) && (schedualTitle.length() > 1)) {
        	String[] titleParts = schedualTitle.split(" ");
        	mScheduleNo = titleParts[0];
        	mExpireDate = titleParts.length > 1 ? titleParts[1] : null;
        }
        TextView schedualTxtView = (TextView)findViewById(R.id.schedual_txt_title);
        schedualTxtView.setText(schedualTitle);
        findViewById(R.id.goods_category).setVisibility(View.GONE);
        
        mDataService = new PosterDetailService();
        ListView listView = (ListView)findViewById(R.id.list_view);
        mDataList = new ArrayList<Category>();
        // The adapter gets the same list object as mDataList, so updateDataList's addAll followed
        // by notifyDataSetChanged is enough to show new rows. Assigning a new list to the field
        // would cut it off from the adapter.
        mListAdapter = new MySimpleExpandableListAdapter(this, mDataList, R.layout.category_list_view_item);
        listView.setAdapter(mListAdapter);
        
        String activityId = ActivityConstUtils.POSTER_GOODS_LIST_ACTIVITY.getSimpleName();
        Class clazz = ActivityConstUtils.POSTER_GOODS_LIST_ACTIVITY;
        // Child-category clicks lead to the goods list activity, keyed by that activity's simple
        // name.
        mOnClickListenerWithImgOrText = new OnClickListenerWithImgOrText(activityId, clazz);
        // For example, schedule A1 and shop S9 give a path ending in
        // "category.do?method=queryLevelCategoryList&scheduleNo=A1&shopNo=S9".
        mPath = mServerPath + "category.do?method=queryLevelCategoryList&scheduleNo=" + mScheduleNo
        + "&shopNo=" + shop.getShopNo();
        loadData();
        mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在加载类别列表...", true);
    }
    
	/**
	 * Each call starts one more background load of mPath, handing the thread mUIHandler and code
	 * 0.
	 */
	public void loadData() {
		HandleDataListThread thread = new HandleDataListThread(mPath, mDataService, mUIHandler, 0);
		thread.setActivity(this);
		thread.start();
	}
    
	@Override
	protected void onClickHandler(View v) {
		switch(v.getId()) {
		
		case R.id.shop_name:
			Intent intent = new Intent(this, ActivityConstUtils.SHOP_LIST_ACTIVITY);
			ActivityGroupManager.getActivityGroup().startActivityFromChild(ActivityConstUtils.SHOP_LIST_ACTIVITY.getSimpleName(), intent);
			break;
		case R.id.searchale:
			Intent searchIntent = new Intent(this, ActivityConstUtils.SEARCH_ACTIVITY);
			searchIntent.putExtra("scheduleNo", mScheduleNo);
			searchIntent.putExtra("posterExpire", mExpireDate);
			startActivityFromChild(ActivityConstUtils.SEARCH_ACTIVITY.getSimpleName(), searchIntent);
			break;
		case R.id.child:
			// For a child grid cell, the data set is taken from the clicked view and passed to the
			// listener that opens the goods list.
			Map<String, Object> dataSet = ActivityConstUtils.getDataSet(v);
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;
		}
	}

	@Override
	protected void updateDataList(DataBean dataBean) throws Exception {
		String retCode = dataBean.getResponseCode();
		if(!catchExceptionCode(retCode, "无可供查看的类别")) {
			mDataList.addAll(dataBean.getmFirstlist());
		}
	}
	
	private class MySimpleExpandableListAdapter extends BaseAdapter {
		/**
		 * 列表项布局ID，由构造方法传入
		 */
		private int mResource;
		
		/**
		 * 分类数据
		 */
		private List<Category> mDataList;
		
		private LayoutInflater mInflater;
		private Context mContext;
		
		public MySimpleExpandableListAdapter(Context context, List<Category> data, int resource)  {
			mDataList = data;
			mResource = resource;
			mContext = context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int position) {
			return mDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Category category = mDataList.get(position);
			View v;
            // A recycled row is reused as it is and fully rebound, including a fresh grid adapter.
            if(convertView == null) {
                v = mInflater.inflate(mResource, parent, false);
            } else {
                v = convertView;
            }
            bindView(v, category);
            return v;
		}

		private void bindView(View v, Category category) {
			
			TextView textView = (TextView)v.findViewById(R.id.parent_category);
			textView.setTextSize(15.0F);
			textView.getPaint().setFakeBoldText(true);
			textView.setText(category.getCategoryName());
			
			// One map per child category. The keys match the extra names PosterGoodsListActivity
			// reads from its intent.
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// getChildList must not return null. An empty list yields an empty grid.
			List<Category> list = category.getChildList();
			Map<String, Object> map = null;
			for(Category childCategory : list) {
				map = new HashMap<String, Object>();
				map.put("scheduleNo", mScheduleNo);
				map.put("posterExpire", mExpireDate);
				map.put("categoryNo", childCategory.getCategoryNo());
				map.put("categoryName", childCategory.getCategoryName());
				data.add(map);
			}
			NoScrollBarGridView gridView = (NoScrollBarGridView)v.findViewById(R.id.grid_view);
			// Only categoryName is bound, to the R.id.child text. The other map keys travel along
			// as the cell's data.
			CustomAdapter customAdapter = new CustomAdapter(mContext, data, R.layout.child_grid_view_item, new String[] {"categoryName"},
					new int[] {R.id.child}, null);
			customAdapter.setBackGroundImageToItem(backgroundImageIds);
			gridView.setAdapter(customAdapter);
			// Each child cell's TextView gets the shared click listener, the same one the search
			// and shop name texts use.
			customAdapter.setTextClickHandler(new TextViewOnClickHandler() {
				
				@Override
				public void onclickEvent(TextView txtView) {
					txtView.setOnClickListener(listener);
				}
			});
		}
		
	}
	
	
}
