/*
 * Mutable bean of five strings with plain accessors. The read flag is text, not a boolean, so any
 * check against "0" or "1" must be a string comparison. The publish time is likewise kept
 * unparsed, and no setter validates its input.
 */
package cn.solletra.app.activity.model;

/**
 * Notice row; overReadFlag is "0" while unread and "1" once read.
 */
public class Notice {
	private String noticeId;
	private String title;
	private String content;
	private String publishTime;
	private String overReadFlag;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getOverReadFlag() {
		return overReadFlag;
	}

	public void setOverReadFlag(String overReadFlag) {
		this.overReadFlag = overReadFlag;
	}
}
