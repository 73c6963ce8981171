/*
 * Value object filled by a single constructor call; the int version is its only numeric field, and
 * because there are no setters a changed message needs a new instance.
 */
package cn.solletra.app.activity.model;

/**
 * Immutable push message, all fields set once in the constructor.
 */
public class Push {
	private final int version;
	private final String title;
	private final String content;
	private final String publishTime;

	public Push(int version, String title, String content, String publishTime) {
		this.version = version;
		this.title = title;
		this.content = content;
		this.publishTime = publishTime;
	}

	public int getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPublishTime() {
		return publishTime;
	}
}
