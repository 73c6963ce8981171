/*
 * Mutable holder of five strings (number, name, photo path, time text and description) with
 * getters and setters that check nothing. The time is raw text, so any date parsing must happen
 * outside this class, and every field stays null until its setter runs.
 */
package cn.solletra.app.activity.model;

/**
 * Promotion activity shown on a poster, kept entirely as strings.
 */
public class PosterActivity {
	private String activityNo;
	private String activityName;
	private String photoPath;
	private String activityTime;
	private String activityDesc;

	public String getActivityNo() {
		return activityNo;
	}

	public void setActivityNo(String activityNo) {
		this.activityNo = activityNo;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public String getActivityDesc() {
		return activityDesc;
	}

	public void setActivityDesc(String activityDesc) {
		this.activityDesc = activityDesc;
	}
}
