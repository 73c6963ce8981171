/*
 * Shows one shop's details on the shop_details screen. The shop number and name arrive as intent
 * extras. The name is shown right away, and the number is handed to a background loader thread
 * together with the local shop service and mUIHandler. When a message with what 0 arrives, the
 * handler casts its object to a Shop and fills every detail view from it, turning valid phone
 * numbers into tappable tel: links.
 */
package cn.solletra.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.threads.HandleLoadLocalDataDetailThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;

public class ShopDetailActivity extends BaseActivity {

	private ImageView mShopImg;
	private TextView mShopHours;
	private TextView mCustomServiceTel;
	private TextView mGroupPurchaseTel;
	private TextView mShopAddr;
	private TextView mRegularBus;
	private TextView mCanDelivery;
	private TextView mCanCoupon;
	private TextView mCanMTC;
	private TextView mShopDesc;
	
	private LocalDataService mLocalShopService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.shop_details);
		titleId = R.string.shop;
		super.onCreate(savedInstanceState);
		
		// INVISIBLE hides the right button but still reserves its layout space, unlike GONE.
		btnRight.setVisibility(View.INVISIBLE);
		
		final TextView tipsTxt = (TextView) findViewById(R.id.tips);
		setTextStyle(tipsTxt, "店铺描述", 20);
		
		mShopImg = (ImageView) findViewById(R.id.shop_img);
		final TextView shopNameTxt = (TextView) findViewById(R.id.shop_name);
		mShopHours = (TextView) findViewById(R.id.shop_hours);
		mCustomServiceTel = (TextView) findViewById(R.id.cus_service_tel);
		mGroupPurchaseTel = (TextView) findViewById(R.id.group_perchase_tel);
		mShopAddr = (TextView) findViewById(R.id.shop_addr);
		mRegularBus = (TextView) findViewById(R.id.regular_bus);
		mCanDelivery = (TextView) findViewById(R.id.can_delivery);
		mCanCoupon = (TextView) findViewById(R.id.can_coupon);
		mCanMTC = (TextView) findViewById(R.id.can_mtc);
		mShopDesc = (TextView) findViewById(R.id.shop_desc);
		
		// getStringExtra returns null when an extra is absent, so a missing shopName leaves the
		// title blank.
		final String shopNo = getIntent().getStringExtra("shopNo");
		final String shopName = getIntent().getStringExtra("shopName");
		shopNameTxt.setText(shopName);
		
		// The service must exist before loadData, because it is passed to the loader thread.
		mLocalShopService = new LocalShopService(this);
		loadData(shopNo);
	}
	
	private void loadData(String shopNo) {
		// The trailing 0 matches the only case mUIHandler handles, which expects a Shop in
		// msg.obj.
		new HandleLoadLocalDataDetailThread(new String[]{shopNo}, mLocalShopService, mUIHandler, 0).start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread building the activity, so
	 * handleMessage can touch views safely.
	 */
	private Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
				case 0:
					Shop shop = (Shop) msg.obj;
					
					// 营业时间
					mShopHours.setText(shop.getSaleTime());
					
					final String customerServiceTel = shop.getCustomerServiceTel();
					// A number becomes a link only if validateString accepts it and it is not the
					// literal text "null", for example "12345" gets a URLSpan "tel:12345" over
					// characters 0 to 5; anything else is shown as plain text.
					if (ActivityConstUtils.validateString(customerServiceTel) && !"null".equals(customerServiceTel)) {
						SpannableString ss = new SpannableString(customerServiceTel); 
						ss.setSpan(new URLSpan("tel:" + customerServiceTel), 0, customerServiceTel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						mCustomServiceTel.setText(ss);  
						// Without LinkMovementMethod the span is drawn but taps on it do nothing.
						mCustomServiceTel.setMovementMethod(LinkMovementMethod.getInstance()); 
					} else {
						mCustomServiceTel.setText(customerServiceTel);
					}
					
					final String groupPurchseTel = shop.getGroupPurchaseTel();
					if (ActivityConstUtils.validateString(groupPurchseTel) && !"null".equals(groupPurchseTel)) {
						SpannableString ss = new SpannableString(groupPurchseTel); 
						ss.setSpan(new URLSpan("tel:" + groupPurchseTel), 0, groupPurchseTel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						mGroupPurchaseTel.setText(ss);  
						mGroupPurchaseTel.setMovementMethod(LinkMovementMethod.getInstance()); 
					} else {
						mGroupPurchaseTel.setText(groupPurchseTel);
					}
					
					mShopAddr.setText(shop.getAddress());
					mRegularBus.setText(shop.getRegularBusIns());
					mCanDelivery.setText(shop.getDeliveryIns());
					mCanCoupon.setText(shop.getCouponPayIns());
					mCanMTC.setText(shop.getMtcPayIns());
					mShopDesc.setText(shop.getSiteDescript());
					
					// The image URL is the server root plus "shop/" plus the shop's image name.
					final String imgPath = mServerPath + "shop/" + shop.getSiteImage();
					setBitmap(mShopImg, imgPath);
					break;
			}
		}
		
	};
	@Override
	protected void onClickHandler(View v) {

	}

}
