/*
 * Shows a list of shops filtered by a province spinner, a city spinner or a name keyword, and lets
 * the user open a shop's details or make it the preferred shop. Each query runs on a worker thread
 * that is given mUIHandler and a message code, and handleMessage switches on that code to refill
 * the backing lists and notify their adapters. Selection cascades: loaded provinces preselect the
 * saved shop's province, the province listener loads that province's cities, and the city listener
 * loads that city's shops. Choosing a preferred shop stores it through mSpService, reports it to
 * the server when a user is logged in, and switches to the home activity.
 */
package cn.solletra.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.TextViewOnClickHandler;
import cn.solletra.app.activity.model.Area;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.AreaService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.LocalAreaService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.RegService;
import cn.solletra.app.activity.service.ShopListService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.threads.HandleLoadLocalDataThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopListActivity extends BaseActivity implements
		PullDownListView.OnRefreshListioner {

	private AutoCompleteTextView mNameEditText;
	/**
	 * Placeholder text for the search box; comparing input against it tells the placeholder apart
	 * from a real keyword.
	 */
	private String mKeyWord;
	private Spinner mProvinceSpinner;
	private Spinner mCitySpinner;

	/**
	 * Passed to HandleDataListThread in updateShopList, whose reply comes back as code 23.
	 */
	private DataService mShopService;
	private DataService mAreaService;
	/**
	 * Used only by notifyUpdateFirstShop; its reply arrives as code 12, which the switch sends to
	 * the default case.
	 */
	private DataService mNotifyService;
	
	private Shop mShop;
	
	/**
	 * Backing lists for the three adapters, one map per row. The adapters are built on these same
	 * objects, so the code clears and refills them in place and then calls notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mProvinceDataList;
	private List<Map<String, Object>> mCityDataList;
	private List<Map<String, Object>> mShopDataList;
	
	private CustomAdapter mProvinceAdapter;
	private CustomAdapter mCityAdapter;
	
	private CustomAdapter mShopAdapter;
	private LocalDataService mLocalAreaService;
	private LocalDataService mLocalShopService;
	
	private MyOnItemSelectedListener mSelectedListener;
	private ArrayAdapter<String> mAdapter;
	
	/**
	 * Created as a field, so it is bound to the thread that constructs the activity, and
	 * handleMessage can update views directly.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// Hidden for every message, including codes with no case below.
				hideWaitBufferCircle(mProgressDialog);

				DataBean dataBean = (DataBean) msg.obj;
				String retCode = dataBean.getResponseCode();

				// 当前商店信息
				Shop currentShop = mSpService.getCurrentShop();
				// Empty defaults give the equals checks in cases 22 and 21 a non-null receiver
				// when there is no current shop.
				String currentProvinceNo = "";
				String currentCityNo = "";
				if (currentShop != null) {
					currentProvinceNo = currentShop.getProvinceNo();
					currentCityNo = currentShop.getCityNo();
				}
				
				switch (msg.what) {
				// Code 1 is the reply to onRefresh. Unlike code 3, it also ends the pull-down
				// refresh animation.
				case 1:
					mShopDataList.clear();
					updateDataList(dataBean);
					// 通知listView刷新数据完毕;
					mPullDownView.onRefreshComplete();
					// 通知listView 数据已经改变
					mShopAdapter.notifyDataSetChanged();
					break;
				case 3:
					mShopDataList.clear();
					updateDataList(dataBean);
					// 通知listView 数据已经改变
					mShopAdapter.notifyDataSetChanged();
					break;
				// The server's shop list replaces the local shop table: the table is emptied
				// first, so an empty server list leaves it empty.
				case 23:
					if (!catchExceptionCode(retCode,
							"更新门店数据出错")) {
						// 更新商店数据
						List<Shop> shopList = (List<Shop>) dataBean
								.getmFirstlist();
						if (shopList == null) {
							showToast("更新门店数据出错");
							break;
						}
						if (mLocalShopService.checkDataExists()) {
							mLocalShopService.delAll();
						}
						if (shopList.size() > 0) {
							// 加载最新of门店数据
							mLocalShopService.batchInsertData(null, shopList);
						}
						//更新商店名称
						List<String> names = mLocalShopService.queryAllShopNames();
						ActivityConstUtils.setShopNames(names);
						// 显示当前城市of门店列表
						Map<String, String> city = (Map<String, String>) mCitySpinner
								.getSelectedItem();
						String cityNo = city.get("cityNo");
						if (!ActivityConstUtils.validateString(cityNo)) {
							// With no valid city number from the selected city, shops for city
							// "13" are loaded.
							cityNo = "13";
						}
						// Reloads the visible list from the freshly written local table, and the
						// reply returns as code 3.
						loadShopList(cityNo);
					}
					break;
				// Area data is replaced the same way as shop data in case 23, and then the shop
				// refresh is chained, so shops are fetched only after areas are stored.
				case 24:
					if (!catchExceptionCode(retCode,
							"更新区域数据出错")) {
						// 更新区域数据
						List<Area> areaList = (List<Area>) dataBean
								.getmFirstlist();
						if (areaList == null) {
							showToast("更新区域数据出错");
							break;
						}
						if (mLocalAreaService.checkDataExists()) {
							mLocalAreaService.delAll();
						}
						if (areaList.size() > 0) {
							// 加载最新的区域数据
							mLocalAreaService.batchInsertData(null, areaList);
						}
						// 更新商店数据
						String url = mServerPath + "shop.do?method=list";
						updateShopList(url);
					}
					break;
				//加载省份数据
				case 22:
					// Each Area's idx becomes "provinceNo". For example, if the saved province is
					// "5" and idx values 3, 5 and 8 arrive, row 1 is selected, which makes the
					// listener load cities for province 5.
					List<Area> provinceList = dataBean.getmFirstlist();
					if(provinceList.isEmpty()){
						showToast("暂无省份数据");
					}else{
						mProvinceDataList.clear();
						for (int i = 0; i < provinceList.size(); i++) {
							Area area = provinceList.get(i);
							Map<String, Object> mapping = new HashMap<String, Object>();
							mapping.put("provinceNo", String.valueOf(area.getIdx()));
							mapping.put("provinceName", area.getCityName());
							mProvinceDataList.add(mapping);
							
							if(currentProvinceNo.equals(String.valueOf(area.getIdx()))){
								mProvinceSpinner.setSelection(mProvinceDataList.indexOf(mapping));
							}
						}
						mProvinceAdapter.notifyDataSetChanged();
					}
					break;
				//加载城市数据
				case 21:	
					// Same pattern as case 22. Selecting the saved city here makes the listener
					// load that city's shops.
					List<Area> cityList = dataBean.getmFirstlist();
					if(cityList.isEmpty()){
						showToast("暂无城市数据");
					}else{
						mCityDataList.clear();
						for (int i = 0; i < cityList.size(); i++) {
							Area area = cityList.get(i);
							Map<String, Object> mapping = new HashMap<String, Object>();
							mapping.put("cityNo", String.valueOf(area.getIdx()));
							mapping.put("cityName", area.getCityName());
							mCityDataList.add(mapping);
							
							if(currentCityNo.equals(String.valueOf(area.getIdx()))){
								mCitySpinner.setSelection(mCityDataList.indexOf(mapping));
							}
						}
						mCityAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				hideWaitBufferCircle(mProgressDialog);
				e.printStackTrace();
			}
		}

		// Appends rows only, so callers clear mShopDataList first. The fixed labels fill the
		// shop_detail and set_first_shop text views, whose clicks reach onClickHandler.
		private void updateDataList(DataBean dataBean) throws Exception {
			List<Shop> shopList = (List<Shop>) dataBean.getmFirstlist();
			if (shopList == null || shopList.size() == 0) {
				showToast("查询的门店不存在");
			} else {
				// 更新数据列表
				for (Shop shop : shopList) {
					Map<String, Object> map = new HashMap<String, Object>();

					String shopNo = String.valueOf(shop.getShopNo());
					map.put("shopNo", shopNo);
					map.put("shopName", shop.getSiteName());
					map.put("detailTitle", "详情");
					map.put("firstTitle", "首选");
					mShopDataList.add(map);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and title are assigned before super.onCreate so they are already in place when it
		// runs.
		super.setContentViewId(R.layout.shop_list);
		super.titleId = R.string.shop;
		super.onCreate(savedInstanceState);
		btnRight.setVisibility(View.INVISIBLE);
		
		mLocalAreaService = new LocalAreaService(this);
		mLocalShopService = new LocalShopService(this);
		//查询本地of门店名称
		List<String> names = mLocalShopService.queryAllShopNames();
		// 门店名称输入框
		mNameEditText = (AutoCompleteTextView) findViewById(R.id.search_keyword);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names);
		mNameEditText.setAdapter(mAdapter);
		mKeyWord = "请输入门店名称关键字";
		mNameEditText.setText(mKeyWord);
		mNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears the placeholder on focus, and restores it when the box loses focus while
				// empty.
				if (hasFocus) {
					if (mKeyWord.equals(mNameEditText.getText().toString())) {
						mNameEditText.setText("");
					}
				} else {
					if (mNameEditText.getText() == null
							|| "".equals(mNameEditText.getText().toString())) {
						mNameEditText.setText(mKeyWord);
					}
				}

			}
		});

		// 查询按钮
		Button btnQuery = (Button) findViewById(R.id.btn_query);
		btnQuery.setOnClickListener(listener);
		
		mProvinceDataList = new ArrayList<Map<String, Object>>();
		mCityDataList = new ArrayList<Map<String, Object>>();
		mShopDataList = new ArrayList<Map<String, Object>>();

		TextView currentTxt = (TextView) findViewById(R.id.current_shop_name);
		Shop currentShop = mSpService.getCurrentShop();
		if (currentShop != null) {
			currentTxt.setText(currentShop.getSiteName());
		}
		// 获取地区select对象
		mProvinceSpinner = (Spinner) findViewById(R.id.province_spinner_list);
		mCitySpinner = (Spinner) findViewById(R.id.city_spinner_list);
		
		// A single empty map is shared by all three adapters.
		Map where = new HashMap<String, String>();
		mSelectedListener = new MyOnItemSelectedListener();
		
		mProvinceAdapter = new CustomAdapter(this, mProvinceDataList,
				R.layout.spinner_item, 
				new String[] { "provinceName" },
				new int[] { R.id.text1 }, where);
		mProvinceSpinner.setAdapter(mProvinceAdapter);
		mProvinceSpinner.setOnItemSelectedListener(mSelectedListener);
		
		mCityAdapter = new CustomAdapter(this, mCityDataList,
				R.layout.spinner_item, 
				new String[] { "cityName" }, 
				new int[] { R.id.text1 }, where);
		mCitySpinner.setAdapter(mCityAdapter);
		mCitySpinner.setOnItemSelectedListener(mSelectedListener);
		
		// 下拉刷新列表的视图
		mPullDownView = (PullDownListView) findViewById(R.id.pull_down_view);
		mPullDownView.setRefreshListioner(this);
		// Only pull-down refresh is used; onMore does nothing.
		mPullDownView.setMore(false);
		mListView = mPullDownView.mListView;

		mShopAdapter = new CustomAdapter(this, mShopDataList,
				R.layout.shop_set_list_item, 
				new String[] { "shopName", "detailTitle", "firstTitle" },
				new int[] { R.id.shop_name, R.id.shop_detail,
						R.id.set_first_shop }, where);
		mListView.setAdapter(mShopAdapter);

		// 查看商店详情事件
		String activityId = ActivityConstUtils.SHOP_DETAIL_ACTIVITY.getSimpleName();
		Class<?> cls = ActivityConstUtils.SHOP_DETAIL_ACTIVITY;
		// Tapping a row opens the shop detail activity.
		mListView.setOnItemClickListener(new ItemOnClickListener(activityId, cls));

		// 设置点击事件监听器
		mShopAdapter.setTextClickHandler(new TextViewOnClickHandler() {

			@Override
			public void onclickEvent(TextView txtView) {
				txtView.setOnClickListener(listener);
			}
		});
		// 初始化业务逻辑组件
		mShopService = new ShopListService();
		mAreaService = new AreaService();
		mNotifyService = new RegService();
		
		// 加载本地省数据
		String level = "2";
		// Query kind "1" with level "2" selects the provinces, and the reply returns as code 22.
		loadProvinceDataList(level);
	}

	/**
	 * 加载本地省份数据
	 * 
	 * @param level
	 */
	private void loadProvinceDataList(String level) {
		// The first array element chooses the query kind and the second is its parameter. The last
		// argument matches a case in mUIHandler.
		new HandleLoadLocalDataThread(new String[]{"1", level}, mLocalAreaService, mUIHandler, 22).start();
	}
	
	private void loadCityDataList(String provinceNo) {
		new HandleLoadLocalDataThread(new String[]{"2", provinceNo}, mLocalAreaService, mUIHandler, 21).start();
	}
	
	private void loadShopList(String cityNo) {
		// Shop query kind "1" is by city number. Kind "2", used by the keyword search, takes a
		// name pattern.
		new HandleLoadLocalDataThread(new String[]{"1", cityNo}, mLocalShopService, mUIHandler, 3).start();
	}
	
	/**
	 * 下拉刷新:从本地数据库查询of所有门店
	 */
	@Override
	public void onRefresh() {
		//当前城市
		Map<String, String> cityMap = (Map<String, String>) mCitySpinner
				.getSelectedItem();
		// 城市尚未载入或该省没有城市:无可刷新
		if (cityMap == null) {
			// No query is started here, so the refresh is closed at once.
			mPullDownView.onRefreshComplete();
			return;
		}
		String cityNo = cityMap.get("cityNo");
		new HandleLoadLocalDataThread(new String[]{"1", cityNo}, mLocalShopService, mUIHandler, 1).start();
		// 查询进度提示
		String msg = "正在更新门店列表...";
		// Shown after the thread starts and hidden in handleMessage. The parent is used as
		// context, as in the dialog and intents below.
		mProgressDialog = showWaitBufferCircle(this.getParent(),
				"请稍等", msg, true);
	}

	/**
	 * 上拉更多
	 */
	@Override
	public void onMore() {
	}

	/**
	 * 事件处理
	 */
	@Override
	protected void onClickHandler(final View v) {
		switch (v.getId()) {
		// 查看门店详情
		case R.id.shop_name:
			showShopDetail(v);
			break;
		// 门店信息查询
		case R.id.btn_query:
			String keyWord = mNameEditText.getText().toString();
			// The placeholder or an empty box only shows the hint. Otherwise the keyword is
			// wrapped for substring matching, for example "tea" becomes "%tea%".
			if (mKeyWord.equals(keyWord) || "".equals(keyWord)) {
				showToast(mKeyWord);
			} else {
				new HandleLoadLocalDataThread(new String[]{"2", "%"+keyWord+"%"}, mLocalShopService, mUIHandler, 3).start();
			}
			break;
		// 设置首选门店
		case R.id.set_first_shop:
			// 设置首选门店确定对话框事件
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setTitle("设置首选店");
			builder.setMessage("您确定要把当前店面设置为首选店吗？");
			builder.setPositiveButton("是",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The new first shop is built from the clicked row's data; its city
							// and province come from the local tables, since after a keyword
							// search the row may be of another city than the spinners show.
							Map<String, String> provinceMap = (Map<String, String>) mProvinceSpinner.getSelectedItem();
							String provinceNo = provinceMap.get("provinceNo");
							String provinceName = provinceMap.get("provinceName");
							
							Map<String, String> cityMap = (Map<String, String>) mCitySpinner.getSelectedItem();
							String cityNo = cityMap.get("cityNo");
							String cityName = cityMap.get("cityName");
							
							// 获取点击列表的数据
							Map<String, Object> data = ActivityConstUtils.getDataSet(v);
							String shopNo = (String) data.get("shopNo");
							String shopName = (String) data.get("shopName");
							// cityNo and provinceNo are replaced by the values looked up for the
							// shop, while provinceName and cityName stay as the spinners show
							// them.
							cityNo = ((LocalShopService) mLocalShopService).getCityNoBy(shopNo);
							provinceNo = ((LocalAreaService) mLocalAreaService).getProvinceNoBy(cityNo);
							
							// 载入首选门店信息
							mShop = new Shop();
							mShop.setProvinceNo(provinceNo);
							mShop.setProvinceName(provinceName);
							mShop.setCityNo(cityNo);
							mShop.setCityName(cityName);
							mShop.setShopNo(shopNo);
							mShop.setSiteName(shopName);
							// 更新用户设置
							User currentUser = mSpService.getCurrentUser();
							
							if (currentUser != null) {
								// For example, with phone 123, city 7 and shop 42, the query ends
								// "&mobile=123&firstCityNo=7&firstStoreNo=42".
								String url = mServerPath
										+ "member.do?method=saveDefaultShop"
										+ "&mobile="
										+ currentUser.getPhone()
										+ "&firstCityNo=" + cityNo + "&firstStoreNo="
										+ shopNo;
								notifyUpdateFirstShop(url);
							}
							// 在sharedpreference里保存当前门店信息
							mSpService.saveCurrentShop(mShop);
							// 保存常用门店信息
							mSpService.saveCommonUsedShopList(mShop);
							showToast("设置首选门店成功");
							// 首选门店设置成功，返回首页
							RtgoActivityGroup mainGroup = ActivityGroupManager.getActivityGroup();
							// Switches the hosting group to the home activity once the shop is
							// saved.
							mainGroup.startActivityFromChild(ActivityConstUtils.HOME_ACTIVITY.getSimpleName(), new Intent(mainGroup.getApplicationContext(), ActivityConstUtils.HOME_ACTIVITY));
						}

						// The reply uses code 12, so the handler only hides the wait dialog for
						// it.
						private void notifyUpdateFirstShop(String url) {
							HandleDataListThread thread = new HandleDataListThread(
									url, mNotifyService, mUIHandler,
									12);
							thread.start();
						}
					});

			builder.setNegativeButton("否",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 取消
							dialog.cancel();
						}
					});
			builder.show();
			break;
		// 查看门店详情（隐藏字段门店编号）
		case R.id.shop_detail:
			showShopDetail(v);
			break;
		default:
			break;
		}

	}
    
	/**
	 * Row data is read from the view's tag stored under the view's own id, which serves both the
	 * shop_name and shop_detail views.
	 */
	private void showShopDetail(View v) {
		String activityId = ActivityConstUtils.SHOP_DETAIL_ACTIVITY.getSimpleName();
		Class<?> cls = ActivityConstUtils.SHOP_DETAIL_ACTIVITY;
		Intent intent = new Intent(this.getParent(), cls);
		Map<String, Object> data = (Map<String, Object>) v.getTag(v.getId());
		String shopNo = (String) data.get("shopNo");
		String shopName = (String) data.get("shopName");
		intent.putExtra("shopNo", shopNo);
		intent.putExtra("shopName", shopName);

		startActivityFromChild(activityId, intent);
	}

	/**
	 * 加载门店列表
	 * 
	 * @param url
	 */
	private void updateShopList(String url) {
		// The reply comes back as code 23, which rewrites the local shop table.
		HandleDataListThread thread = new HandleDataListThread(url,
				mShopService, mUIHandler, 23);
		thread.setActivity(this);
		thread.start();
	}
	
	// 使用内部类来处理Spinner的事件
	private final class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// One listener serves both spinners and tells them apart by view id.
			Spinner spinner = (Spinner) parent;
			// position是当前选中的位置，从adapter中取出对应数据
			Map<String, String> map = (Map<String, String>) spinner.getItemAtPosition(position);
			switch (spinner.getId()) {
			case R.id.province_spinner_list:
				// Clearing the city list before the asynchronous load blanks the city spinner
				// until code 21 refills it, and shops are cleared the same way for a city change.
				if (mCityDataList.size() > 0) {
					mCityDataList.clear();
				}
				mCityAdapter.notifyDataSetChanged();
				String provinceNo = map.get("provinceNo");
				loadCityDataList(provinceNo);
				break;
			case R.id.city_spinner_list:
				if (mShopDataList.size() > 0) {
					mShopDataList.clear();
				}
				mShopAdapter.notifyDataSetChanged();
				String cityNo = map.get("cityNo");
				loadShopList(cityNo);
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
