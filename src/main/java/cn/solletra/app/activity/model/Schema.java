/*
 * Mutable bean of three strings with plain accessors. The expiry is text, not a date, and nothing
 * is checked or defaulted, so unset fields read as null.
 */
package cn.solletra.app.activity.model;

/**
 * Poster schedule: its number, name and expiry text.
 */
public class Schema {
	private String scheduleNo;
	private String name;
	private String posterExpire;

	public String getScheduleNo() {
		return scheduleNo;
	}

	public void setScheduleNo(String scheduleNo) {
		this.scheduleNo = scheduleNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosterExpire() {
		return posterExpire;
	}

	public void setPosterExpire(String posterExpire) {
		this.posterExpire = posterExpire;
	}
}
