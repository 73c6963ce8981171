/*
 * Singleton that keeps two in-memory maps: the last activity saved under each simple class name,
 * and a timestamp for each key used to throttle repeated refreshes. It also offers static helpers
 * that check connectivity and encode a bitmap as PNG bytes. Entries stay until they are replaced
 * or removed.
 */
package cn.solletra.app.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class AppFactory {

	private static final AppFactory instance = new AppFactory();

	private Map<String,Long> timeMap;
	private Map<String,Activity> activityInstance;

	private AppFactory(){
		timeMap=new HashMap<String,Long>();
		activityInstance=new HashMap<String,Activity>();
	}

	/**
	 * 单例
	 */
	public static AppFactory getInstance(){
		return instance;
	}


	public void saveInstance(Activity activity){
		// Keyed by simple class name, so a newer instance of the same class replaces the older
		// one, and getInstance(String) must be given that same simple name.
		activityInstance.put(activity.getClass().getSimpleName(), activity);
	}

	public Activity getInstance(String activityId){
		return this.activityInstance.get(activityId);
	}

	/**
	 * 
	 * 检查Activity间刷新数据的间隔时间(刷新间隔内不刷新)
	 */
	public boolean checkSleepTimePhase(String key,int limitTime){

		// The first check for a key always passes and starts its timer.
		if (!timeMap.containsKey(key)) {
			timeMap.put(key, System.currentTimeMillis());
			return true;
		} else {
			long pretime = timeMap.get(key), curtime = System.currentTimeMillis();

			// Elapsed time is cut to whole seconds before the comparison. With limitTime 5, a gap
			// of 5999 ms gives 5 and is refused, while 6000 ms gives 6 and passes. Only a passing
			// check moves the stored time forward.
			if (((curtime - pretime) / 1000) > limitTime) {
				timeMap.put(key, curtime);
				return true;
			} else {
				return false;
			}
		}

	}

	public void removeTimeLimitWith(String key){
		// Dropping the key makes the next check for it pass at once.
		timeMap.remove(key);
	}

	
	public static boolean isNetwork(Activity mActivity) {
		ConnectivityManager connMgr = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling after compress is fine, because the pixels are already written into the
			// stream.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
