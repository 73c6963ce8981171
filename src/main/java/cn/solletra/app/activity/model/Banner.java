/*
 * Holds a normal image string and a big image string, both fixed at construction and read only
 * through getters.
 */
package cn.solletra.app.activity.model;

public class Banner {
	private final String normalImg;
	private final String bigImg;

	public Banner(String normalImg, String bigImg) {
		this.normalImg = normalImg;
		this.bigImg = bigImg;
	}

	public String getNormalImg() {
		return normalImg;
	}

	public String getBigImg() {
		return bigImg;
	}
	
}
