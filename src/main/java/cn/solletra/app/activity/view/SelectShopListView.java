/*
 * Shows a popup for choosing a shop and writes the chosen shop into a TextView supplied by the
 * caller. The popup view is inflated once in the constructor, and initParams wires up its widgets.
 * popupSelectShopWindow only configures and shows the window. Picking a province reloads the city
 * spinner, and the city selection that follows reloads the shop list; a name search replaces that
 * shop list directly. Tapping a shop row stores the shop in the TextView and closes the popup.
 */
package cn.solletra.app.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletra.app.activity.R;
import cn.solletra.app.activity.model.Area;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.LocalAreaService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.LocalShopService;

import java.util.ArrayList;
import java.util.List;

public class SelectShopListView {
    
    private final Context mContext;

    /**
     * Passed to showAtLocation, which hosts the popup in this view's window; the popup is centered
     * whatever this view's own position.
     */
    private final View mAttachView;
    /**
     * SelectOnclickListener sets its text to the shop's site name and its tag to the Shop object,
     * so callers read the selection back with getTag.
     */
    private final TextView mTxtView;
    
    private final PopupWindow mPopupWindow;

    private final LayoutInflater mInflater;
    private final View mPopupView;

    private LocalDataService mLocalAreaService;
    private LocalDataService mLocalShopService;
    
    /**
     * Prompt text shown in the search box while it is empty; the focus listener and the query
     * button compare against it to tell the prompt apart from real input.
     */
    private String mKeyWord;
    private AutoCompleteTextView mNameEditText;

    private ArrayAdapter<String> mAdapter;

    private Spinner mProvinceSpinner;
    private Spinner mCitySpinner;
    
    private AreaDataAdapter mProvinceAdapter;
    private AreaDataAdapter mCityAdapter;
    private List<Area> mProvinceList;
    /**
     * These lists and mShopList are the same objects the adapters hold, so they are cleared and
     * refilled, never reassigned; a new list would leave the spinner or ListView showing the old
     * data.
     */
    private List<Area> mCityList;
    
    private ListView mListView;
    private ShopDataAdapter mShopAdapter;
    private List<Shop> mShopList;
    
    /**
     * One instance is shared by every shop row; it finds the shop through the clicked view's tag.
     */
    private SelectOnclickListener mListener;
    /**
     * Shared by both spinners, which it tells apart by view id.
     */
    private MyOnItemSelectedListener mSelectedListener;
    
    /*
     * @params context
     * @params attachView
     * @params TextView tv
     *         receives the name and tag of the selected shop
     */
    public SelectShopListView(Context context, View attachView, TextView tv) {
        mContext = context;
        mAttachView = attachView;
        mTxtView = tv;
        mPopupWindow = new PopupWindow(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This single view is the popup content on every show, so typed text and loaded lists
        // remain between openings.
        mPopupView = mInflater.inflate(R.layout.select_shop_list, null);
        // initParams reads mContext and mPopupView, so it must run after both are assigned.
        initParams();
    }

    
    private void initParams(){
        // Must exist before the shop adapter binds rows, because getView attaches it to each one.
        mListener = new SelectOnclickListener();
        // The services must be created before queryAllShopNames below.
        mLocalAreaService = new LocalAreaService(mContext);
        mLocalShopService = new LocalShopService(mContext);
        
        Button backBtn = (Button) mPopupView.findViewById(R.id.btn_left);
        backBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mPopupWindow!=null){
                   mPopupWindow.dismiss();
               }
            }
        });
        
        QueryOnclickListener listener = new QueryOnclickListener();
        
        // Names for the autocomplete dropdown are loaded once, here.
        List<String> nameList = mLocalShopService.queryAllShopNames();
        mNameEditText = (AutoCompleteTextView) mPopupView.findViewById(R.id.search_keyword);
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, nameList);
        mNameEditText.setAdapter(mAdapter);
        
        mKeyWord = "请输入门店名称关键字";
        mNameEditText.setText(mKeyWord);
        // Acts like a hint: on focus the prompt is cleared only if still unchanged, and on losing
        // focus an empty box gets the prompt back, so typed text is never wiped.
        mNameEditText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(mKeyWord.equals(mNameEditText.getText().toString())){
                        mNameEditText.setText("");
                    }
                }else{
                    if(mNameEditText.getText() == null ||
                            "".equals(mNameEditText.getText().toString())){
                        mNameEditText.setText(mKeyWord);
                    }
                }
            }
        });
        
        Button btnQuery= (Button) mPopupView.findViewById(R.id.btn_query);
        // The listener acts only on the btn_query id.
        btnQuery.setOnClickListener(listener);
        
        mProvinceSpinner = (Spinner) mPopupView.findViewById(R.id.province_spinner_list);
        mCitySpinner = (Spinner) mPopupView.findViewById(R.id.city_spinner_list);
        mListView = (ListView) mPopupView.findViewById(R.id.list_view);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        
        mSelectedListener = new MyOnItemSelectedListener();
        mProvinceList = loadLocalProvinceList();
        mProvinceAdapter = new AreaDataAdapter(mContext, mProvinceList);
        mProvinceSpinner.setAdapter(mProvinceAdapter);
        // A province selection calls loadLocalCityList, which needs mCityList and mCityAdapter,
        // created just below.
        mProvinceSpinner.setOnItemSelectedListener(mSelectedListener);
        
        // Starts empty and is filled once a province is selected.
        mCityList = new ArrayList<Area>();
        mCityAdapter = new AreaDataAdapter(mContext, mCityList);
        mCitySpinner.setAdapter(mCityAdapter);
        mCitySpinner.setOnItemSelectedListener(mSelectedListener);
        
        // Starts empty; filled by a city selection or a name search.
        mShopList = new ArrayList<Shop>();
        mShopAdapter = new ShopDataAdapter(mContext, mShopList);
        mListView.setAdapter(mShopAdapter);
    }

    private List<Area> loadLocalProvinceList(){
        // The service receives {flag, value}; here flag "1" is paired with depth "2", while the
        // city query pairs flag "2" with a parent number.
        String depth = "2";
        String flag = "1";
        return mLocalAreaService.queryDataList(new String[] { flag, depth });
    }

    private void loadLocalCityList(String parentNo){
        String flag = "2";
        
        List<Area> cityList = mLocalAreaService
                .queryDataList(new String[] { flag, parentNo });
        
        mCityList.clear();
        mCityList.addAll(cityList);
        // With new ids in the city adapter, the city spinner reports its selection again and runs
        // loadLocalShopList, so a province change carries through to the shop list; an empty city
        // list leaves the shop list as it was.
        mCityAdapter.notifyDataSetChanged();
    }

    /**
     * cityNo is the city's idx as text; flag "1" here, versus "2" for the name search.
     */
    private void loadLocalShopList(String cityNo){
        String flag = "1";
        
        List<Shop> shopList = mLocalShopService
                .queryDataList(new String[] { flag, cityNo });
        
        mShopList.clear();
        mShopList.addAll(shopList);
        mShopAdapter.notifyDataSetChanged();
    }
    
    private void showToast(String text){
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 选择门店PopupWindow
     */
    public void popupSelectShopWindow(){
        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        mPopupWindow.setContentView(mPopupView);

        // Full screen width, with height sized to the content.
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体显示时的动画
        mPopupWindow.setAnimationStyle(R.style.popupStyle);
        // 设置窗口显示的位置
        mPopupWindow.showAtLocation(mAttachView, Gravity.CENTER, 0, 0);
        // Applies the settings above to the window now showing; every call reuses the same window
        // and content view.
        mPopupWindow.update();
    }
    
    // 市区数据适配器
    private static final class AreaDataAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<Area> areaDataList;

        public AreaDataAdapter(Context context, List<Area> areaDataList) {
            this.areaDataList = areaDataList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() { return areaDataList.size(); }

        @Override
        public Object getItem(int position) { return areaDataList.get(position); }

        @Override
        public long getItemId(int position) {
            // the area's own number, so a new city list at the same position is a new selection
            return areaDataList.get(position).getIdx();
        }

        /**
         * BaseAdapter's getDropDownView falls back to getView, so the open dropdown uses this same
         * spinner_item layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.spinner_item, null);
            }

            Area area = areaDataList.get(position);

            TextView txtView = (TextView) view.findViewById(R.id.text1);
            // Provinces and cities are both labeled by getCityName.
            txtView.setText(area.getCityName());
            
            return view;
        }

    }
    
    // 门店数据适配器
    private final class ShopDataAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<Shop> shopList;

        public ShopDataAdapter(Context context, List<Shop> shopList) {
            this.shopList = shopList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() { return shopList.size(); }

        @Override
        public Object getItem(int position) { return shopList.get(position); }

        /**
         * Plain positions, unlike AreaDataAdapter's area numbers.
         */
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.sel_shop_list_item, null);
            }
            
            Shop shop = shopList.get(position);
            TextView txtView = (TextView) view.findViewById(R.id.shop_name);
            txtView.setText(shop.getSiteName());
            LinearLayout panel = (LinearLayout)view.findViewById(R.id.shop_list_item_panel);
            // Tag and listener are set on every bind because a recycled row still carries the
            // previous row's shop.
            panel.setTag(shop);
            panel.setOnClickListener(mListener);
            
            return view;
        }

    }
    
    // 选择
    private class SelectOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The click target is the row's panel, whose tag getView set to its Shop.
            Shop shop = (Shop)v.getTag();
            mTxtView.setText(shop.getSiteName());
            mTxtView.setTag(shop);
            mPopupWindow.dismiss();
        }
    }

    // 按钮点击事件
    private final class QueryOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_query:
                    String queryName = mNameEditText.getText().toString();
                    // Rejects an empty box and the untouched prompt, and the toast shows the
                    // prompt text itself as the message.
                    if(mKeyWord.equals(queryName) || "".equals(queryName)){
                        showToast(mKeyWord);
                        return;
                    }

                    String flag = "2";
                    
                    // For input "abc" the service gets {"2", "%abc%"}; the results replace the
                    // list whatever the spinners show, and the next city selection overwrites them
                    // again.
                    List<Shop> shopList = mLocalShopService
                            .queryDataList(new String[] { 
                                    flag, "%" + queryName + "%" });
                    
                    mShopList.clear();
                    mShopList.addAll(shopList);
                    mShopAdapter.notifyDataSetChanged();
                    
                    break;
            }
        }
    }
    
    // 选项被选择事件
    private final class MyOnItemSelectedListener implements OnItemSelectedListener{
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because this listener is only registered on the two spinners.
            Spinner spinner = (Spinner) parent;
            Area area = (Area)spinner.getItemAtPosition(position);
            
            switch(spinner.getId()){
                case R.id.province_spinner_list:
                    // idx becomes text by concatenation, so 12 is passed as "12".
                    loadLocalCityList(area.getIdx() +"");
                    break;
                case R.id.city_spinner_list:
                    loadLocalShopList(area.getIdx() +"");
                    break;
            }
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
}
