/*
 * Builds a map view in code and adds it to the layout's frame. It then loads the local shops in
 * the current shop's city and places a marker for each one that has a non-empty coordinate string.
 * The map is centred on the shop whose number matches the current shop.
 */
package cn.solletra.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.MapView;

import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.util.List;

/**
 * 周边门店地图: 当前门店所在城市的门店按地图坐标(经度,纬度)标在地图上, 以当前门店为中心
 */
public class ShopPOIActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.around_shop_map);
		titleId = R.string.around_shop_map;
		super.onCreate(savedInstanceState);
		// The right title button is hidden because this screen has no action for it.
		btnRight.setVisibility(View.INVISIBLE);

		mMapView = new MapView(this);
		FrameLayout mapFrame = (FrameLayout) findViewById(R.id.frame_layout);
		mapFrame.addView(mMapView);

		// 当前门店(组窗口启动子窗口前已保证存在)
		Shop currentShop = mSpService.getCurrentShop();
		List<Shop> shopList = new LocalShopService(this).queryMapShopList(currentShop.getCityNo());
		for (Shop shop : shopList) {
			String mapParam = shop.getBaiduMapParam();
			if (!ActivityConstUtils.validateString(mapParam)) {
				continue;
			}
			// The string is "longitude,latitude"; for example "116.40,39.90" gives longitude
			// 116.40 and latitude 39.90. Note that addMarker and setCenter take the latitude
			// first.
			String[] lngLat = mapParam.split(",");
			double longitude = Double.parseDouble(lngLat[0]);
			double latitude = Double.parseDouble(lngLat[1]);
			mMapView.addMarker(latitude, longitude, shop.getSiteName());
			// If several entries match, the last one decides the centre; if none match, no centre
			// is set here.
			if (shop.getShopNo().equals(currentShop.getShopNo())) {
				mMapView.setCenter(latitude, longitude);
			}
		}
	}

	@Override
	protected void onClickHandler(View v) {
	}
}
