package cn.solletra.app.activity;

import android.app.Activity;

/**
 * 扫描界面
 */
public class ScanActivity extends Activity {
}
