/*
 * Shows the user's frequently visited shops in a dropdown under the right button, where a shop can
 * be picked or removed. The popup, its ListView and the adapter are built on the first button
 * press, and each later press toggles the popup, reloading dataList from SharedPreferencesService
 * whenever it opens. The adapter and both row listeners share dataList: selecting a row closes the
 * popup and passes its Shop to IForward, while deleting removes the Shop and writes the whole list
 * back to preferences.
 */
package cn.solletra.app.activity.interfaces.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solletra.app.activity.R;
import cn.solletra.app.activity.interfaces.IForward;
import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.SharedPreferencesService;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的常去（弹出框），用户的常去店铺保存在SharedPreferences中，点击某一行实现切换不同的First_Shop界面
 * 
 * 
 */
public class CommonlyUsedFirstShopRightBtnHandler implements IRightBtnHandler {

	private Context context;
	private LayoutInflater inflater;
	private  PopupWindow popupWindow;
	/**
	 * Null until the first button press; after that the same list instance backs the adapter and
	 * is refilled on each open.
	 */
	private List<Shop> dataList; //适配器数据
	private RightBtnAdapter adapter;
	private Button rightButton;
	private SharedPreferencesService sps;
	private IForward iForward;
	
	public CommonlyUsedFirstShopRightBtnHandler(Context context,Button rightButton,SharedPreferencesService sps,IForward iForward) {

		this.rightButton = rightButton;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sps = sps;
		this.iForward = iForward;
	}

	@Override
	public void btnRightHandler() {
		if(this.popupWindow == null) {
			
			//加载popupwindow布局
			View popubLayout = inflater.inflate(R.layout.popup_list_view, null);
			ListView commonlyUsedListView = (ListView)popubLayout.findViewById(R.id.commonly_used_list_view);
			
			dataList = new ArrayList<Shop>();
			adapter = new RightBtnAdapter();
			commonlyUsedListView.setAdapter(adapter); //listui设配器
			
			//PopupWindow
			popupWindow = new PopupWindow(commonlyUsedListView, 180, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.update();
		}

		if(!this.popupWindow.isShowing()) {
			
			// Reloading on every open picks up shops saved elsewhere since the dropdown was last
			// shown.
			dataList.clear();
			dataList.addAll(sps.getCommonUsedShopList());
			adapter.notifyDataSetChanged();
			this.popupWindow.showAsDropDown(rightButton);
		} else {
			this.popupWindow.dismiss();
		}
	}

	/**
	 * 隐藏常去地点
	 */
	public void hidePopupWindow() {
		
		// Before the first button press popupWindow is null, so this call does nothing.
		if(null != this.popupWindow && this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
	}
	
	/**
	 * 首页不同shop切换Listener
	 * 
	 *
	 */
	private class DidSelectRowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			hidePopupWindow(); //隐藏PopupWindow
			// getView sets the tag to the Shop for the row each time it binds, so the right shop
			// is read even when the row view was recycled.
			Shop selectedShop = (Shop)v.getTag();
			iForward.forward(selectedShop); //跳转到不同first shop界面
		}
	}
	
	/**
	 * 删除一行的Listener
	 *
	 */
	private class DelItemListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			Shop shop = (Shop)v.getTag();
			// remove(Object) drops the first element equal to the tagged Shop; the full remaining
			// list then replaces the stored one.
			dataList.remove(shop);
			sps.updateCommonUsedShopList(dataList);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 用户的常去店铺保存在SharedPreferences中
	 * 
	 * 
	 */
	class RightBtnAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public RightBtnAdapter() {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			if(convertView == null) {
				view = inflater.inflate(R.layout.first_shop_list_item, null);
			}
			
			Shop shop = dataList.get(position);
			TextView shopName = (TextView)view.findViewById(R.id.first_shop_name_txt);
			shopName.setTag(shop);
			shopName.setOnClickListener(new DidSelectRowListener());
			
			shopName.getPaint().setFakeBoldText(true); //加粗
			shopName.setText(shop.getSiteName());
			
			Button delBtn = (Button)view.findViewById(R.id.del_item); //删除按钮，第一行不显示
			delBtn.setTag(shop);
			delBtn.setOnClickListener(new DelItemListener());
			// Visibility is set in both branches because a recycled view may come from row 0;
			// hiding the button on row 0 means the first shop in the list cannot be deleted here.
			if(position == 0) {
				delBtn.setVisibility(View.INVISIBLE);
			} else {
				delBtn.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

}
