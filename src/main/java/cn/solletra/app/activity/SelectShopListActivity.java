/*
 * Lets the user pick a shop, either by drilling down from province to city or by searching on part
 * of a shop name, and hands the chosen shop back to the card registration screen. Province rows
 * are loaded once at setup; picking a province refills the city spinner, and the city spinner's
 * own selection then loads that city's shops. A name search loads the shop list directly instead.
 * mCityList and mShopList are the same list objects the adapters hold, so each reload clears and
 * refills them in place and then notifies the adapter. Tapping a shop row goes through
 * SelectOnclickListener, which writes into a registration activity found through AppFactory and
 * then goes back.
 */
package cn.solletra.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.solletra.app.activity.model.Area;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.LocalAreaService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.utils.AppFactory;

import java.util.ArrayList;
import java.util.List;

public class SelectShopListActivity extends BaseActivity {
	private Spinner mProvinceSpinner;
	private Spinner mCitySpinner;

	private ListView mListView;

	private List<Area> mProvinceList;
	private List<Area> mCityList;
	private AreaDataAdapter mProvinceAdapter;
	private AreaDataAdapter mCityAdapter;
	private List<Shop> mShopList;
	private ShopDataAdapter mShopAdapter;
	private MyOnItemSelectedListener mSelectedListener;
	private LocalDataService mLocalAreaService;

	private LocalDataService mLocalShopService;

	private AutoCompleteTextView mNameEditText;

	private String mKeyWord;

	private ArrayAdapter<String> mAdapter;
	/**
	 * Backs both spinners. Province and city rows come from the same area query and share one row
	 * layout.
	 */
	private static final class AreaDataAdapter extends BaseAdapter {
		private final List<Area> areaDataList;
		private final LayoutInflater inflater;

		public AreaDataAdapter(final Context context,
				final List<Area> areaDataList) {
			this.areaDataList = areaDataList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return areaDataList.size();
		}

		@Override
		public Object getItem(final int position) {
			return areaDataList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// the area's own number, so a new city list at the same position is a new selection
			return areaDataList.get(position).getIdx();
		}

		/**
		 * Reuses convertView when one is offered. The text is set on every call, so a recycled row
		 * never keeps another area's name. Cities are shown through getCityName as well as
		 * provinces.
		 */
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.spinner_item, null);
			}
			final Area area = areaDataList.get(position);
			final TextView txtView = (TextView) view
					.findViewById(R.id.text1);
			txtView.setText(area.getCityName());

			return view;
		}
	}
	
	/**
	 * One instance serves both spinners, which are told apart by view id. Each id passes the
	 * selected area's idx as a string, for example idx 31 becomes "31". That value is the parent
	 * number for the city query or the city number for the shop query.
	 */
	private final class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			final Spinner spinner = (Spinner) parent;
			final Area area = (Area) spinner
					.getItemAtPosition(position);
			switch (spinner.getId()) {
			case R.id.province_spinner_list:
				loadLocalCityList(area.getIdx() + "");
				break;
			case R.id.city_spinner_list:
				loadLocalShopList(area.getIdx() + "");
				break;
			default:
				break;
			}

		}

		/**
		 * With no selection, the city and shop lists keep whatever they last held.
		 */
		@Override
		public void onNothingSelected(final AdapterView<?> parent) {

		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentViewId(R.layout.select_shop_list);
		titleId = R.string.reg_shop;
		super.onCreate(savedInstanceState);

		// 初始化参数
		initParams();

	}

	/**
	 * Wires the whole screen. mListener is assigned first because ShopDataAdapter.getView hands it
	 * to every row it builds. The city and shop lists start empty and are filled only by spinner
	 * selections or a search.
	 */
	private void initParams() {
		mListener = new SelectOnclickListener();
		mLocalAreaService = new LocalAreaService(mContext);
		mLocalShopService = new LocalShopService(mContext);
		final QueryOnclickListener listener = new QueryOnclickListener();
		// Every stored shop name feeds the auto-complete dropdown once, at setup. Shops stored
		// later will not appear in it.
		final List<String> nameList = mLocalShopService
				.queryAllShopNames();
		mNameEditText = (AutoCompleteTextView) findViewById(R.id.search_keyword);
		mAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, nameList);
		mNameEditText.setAdapter(mAdapter);
		// 默认显示关键字：
		mKeyWord = "请输入门店名称关键字";
		mNameEditText.setText(mKeyWord);
		mNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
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
		final Button btnQuery = (Button) this.findViewById(R.id.btn_query);
		btnQuery.setOnClickListener(listener);
		mProvinceSpinner = (Spinner) this
				.findViewById(R.id.province_spinner_list);
		mCitySpinner = (Spinner) this.findViewById(R.id.city_spinner_list);
		mListView = (ListView) this.findViewById(R.id.list_view);
		mListView.setCacheColorHint(Color.TRANSPARENT);

		mSelectedListener = new MyOnItemSelectedListener();

		// 设置省市联动
		mProvinceList = loadLocalProvinceList();
		mProvinceAdapter = new AreaDataAdapter(mContext, mProvinceList);
		mProvinceSpinner.setAdapter(mProvinceAdapter);
		mProvinceSpinner.setOnItemSelectedListener(mSelectedListener);

		mCityList = new ArrayList<Area>();

		mCityAdapter = new AreaDataAdapter(mContext, mCityList);
		mCitySpinner.setAdapter(mCityAdapter);
		mCitySpinner.setOnItemSelectedListener(mSelectedListener);

		// 显示门店列表
		mShopList = new ArrayList<Shop>();
		mShopAdapter = new ShopDataAdapter(mContext, mShopList);
		mListView.setAdapter(mShopAdapter);

	}

	/**
	 * Not static, because each row needs the outer mListener.
	 */
	private final class ShopDataAdapter extends BaseAdapter {
		private final List<Shop> shopList;
		private final LayoutInflater inflater;

		public ShopDataAdapter(final Context context,
				final List<Shop> shopList) {
			this.shopList = shopList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public Object getItem(final int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * The panel is re-tagged with the current Shop on every call. Because of this, a recycled
		 * row sends the right shop to SelectOnclickListener.
		 */
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.sel_shop_list_item, null);
			}
			final Shop shop = shopList.get(position);
			final TextView txtView = (TextView) view
					.findViewById(R.id.shop_name);
			txtView.setText(shop.getSiteName());
			final LinearLayout panel = (LinearLayout) view
					.findViewById(R.id.shop_list_item_panel);
			panel.setTag(shop);
			panel.setOnClickListener(mListener);

			return view;
		}
	}

	/**
	 * Empty because every click on this screen goes through the listeners set in initParams.
	 */
	@Override
	protected void onClickHandler(final View v) {
	}

	/****
	 * 加载省份
	 */
	private List<Area> loadLocalProvinceList() {
		final String depth = "2";
		final String flag = "1";
		return mLocalAreaService
				.queryDataList(new String[] { flag, depth });
	}

	/**
	 * 加载城市
	 * 
	 * @param parentNo
	 */
	private void loadLocalCityList(final String parentNo) {
		final String flag = "2";
		final List<Area> cityList = mLocalAreaService
				.queryDataList(new String[] { flag, parentNo });
		mCityList.clear();
		mCityList.addAll(cityList);
		mCityAdapter.notifyDataSetChanged();
	}

	/**
	 * Refills the shop adapter's list in place with the shops under cityNo, using flag "1".
	 */
	private void loadLocalShopList(final String cityNo) {
		// 根据地市加载门店列表
		final String flag = "1";
		final List<Shop> shopList = mLocalShopService
				.queryDataList(new String[] { flag, cityNo });
		mShopList.clear();
		mShopList.addAll(shopList);
		mShopAdapter.notifyDataSetChanged();
	}

	private final class QueryOnclickListener implements View.OnClickListener{

		/**
		 * Text that is empty or still equal to the hint is not searched; instead the hint is shown
		 * as a toast. Any other text is wrapped in % on both sides, so "东" is sent as "%东%" with
		 * flag "2". The result replaces the current shop list, whether it came from a city or an
		 * earlier search.
		 */
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btn_query:
				final String queryName = mNameEditText.getText().toString();
				if (mKeyWord.equals(queryName) || "".equals(queryName)) {
					showToast(mKeyWord);
				} else {
					final String flag = "2";
					final List<Shop> shopList = mLocalShopService
							.queryDataList(new String[] { flag, "%" + queryName + "%" });
					mShopList.clear();
					mShopList.addAll(shopList);
					mShopAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		}
		
	}
	private SelectOnclickListener mListener;
	private class SelectOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			final Shop shop = (Shop) v.getTag();
			final RegMCardActivity activity = (RegMCardActivity) AppFactory
					.getInstance().getInstance(RegMCardActivity.class.getSimpleName());
			if (activity != null) {
				activity.mRegShoptxt.setText(shop.getSiteName());
				activity.mRegShoptxt.setTag(shop);
			}
			goBack();

		}

	}
}
