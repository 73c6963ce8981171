package cn.solletra.app.activity.model;

/**
 * Province or city entry; idx is the area number and parentId the number of the enclosing area.
 */
public class Area {
	private int idx;
	private String cityName;
	private int parentId;
	private int depth;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
