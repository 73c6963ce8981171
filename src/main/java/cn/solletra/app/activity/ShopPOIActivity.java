package cn.solletra.app.activity;

import android.app.Activity;

/**
 * 周边门店地图
 */
public class ShopPOIActivity extends Activity {
}
