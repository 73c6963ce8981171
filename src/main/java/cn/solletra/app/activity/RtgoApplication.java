/*
 * Keeps a static reference to the one application object and starts the Baidu map engine with
 * STR_KEY when the process is created. The engine's listener calls back through getInstance() to
 * show or log network errors and to record in m_bKeyRight whether the key was accepted.
 */
package cn.solletra.app.activity;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class RtgoApplication extends Application {
	private static RtgoApplication mAppInstance;
	public static final String STR_KEY = "YOUR_BAIDU_MAP_KEY";
	public boolean m_bKeyRight;
	BMapManager mBMapManager;

	@Override
	public void onCreate() {
		super.onCreate();

		mAppInstance = this;
		initEngineManager(this);
	}
	
	private void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// A failed init is only logged and startup continues, so map features may be unusable
		// without the app stopping.
		if (!mBMapManager.init(STR_KEY, new MyGeneralListener())) {
			Log.e("BMapErr", "初始化错误!");
		}
	}

	public static RtgoApplication getInstance() {
		return mAppInstance;
	}
	
    static class MyGeneralListener implements MKGeneralListener {
		
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 get handling; any other network state code is ignored.
			if (iError == 2) {
				Toast.makeText(RtgoApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
				Toast.LENGTH_LONG).show();
			}
			else if (iError == 3) {
				Log.e("BMapErr", "输入正确的检索条件！");
			}
		}

		public void onGetPermissionState(int iError) {
			// m_bKeyRight is false by default and stays false until this callback reports code 0.
			if (iError != 0) {
				Log.e("BMapErr", "授权Key错误");
				RtgoApplication.getInstance().m_bKeyRight = false;
			}
			else {
				RtgoApplication.getInstance().m_bKeyRight = true;
			}
		}
	}
}
