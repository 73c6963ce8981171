package cn.solletra.app.activity.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录运行中的界面，退出应用时全部关闭
 */
public class ExitApplication {

	private static final ExitApplication instance = new ExitApplication();

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public int getInstanceCount() {
		return activityList.size();
	}

	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
