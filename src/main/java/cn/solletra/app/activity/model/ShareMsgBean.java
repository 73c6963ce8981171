/*
 * Immutable share payload that bundles a title, a photo path, content text and a web URL. The
 * constructor takes them in that order, and the values cannot change afterwards.
 */
package cn.solletra.app.activity.model;

public class ShareMsgBean {
	private final String title;
	private final String photoPath;
	private final String content;
	private final String webUrl;

	public ShareMsgBean(String title, String photoPath, String content, String webUrl) {
		this.title = title;
		this.photoPath = photoPath;
		this.content = content;
		this.webUrl = webUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getContent() {
		return content;
	}

	public String getWebUrl() {
		return webUrl;
	}

}
