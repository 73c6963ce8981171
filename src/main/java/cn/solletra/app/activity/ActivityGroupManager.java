/*
 * Keeps one activity group in a static field, shared by every caller in the process; it stays null
 * until the first set.
 */
package cn.solletra.app.activity;

/**
 * 保存当前的界面组，供选项卡与各处理器在组内切换界面
 */
public class ActivityGroupManager {

	private static RtgoActivityGroup activityGroup;

	public static RtgoActivityGroup getActivityGroup() {
		return activityGroup;
	}

	public static void setActivityGroup(RtgoActivityGroup group) {
		activityGroup = group;
	}
}
