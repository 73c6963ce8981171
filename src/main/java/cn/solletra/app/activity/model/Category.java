/*
 * Tree node in which each category carries a number, a name and a list of child categories of the
 * same type, so a whole hierarchy can nest; the list reference is stored and returned as given.
 */
package cn.solletra.app.activity.model;

import java.util.List;

/**
 * Goods category with its child categories; childList is null until set.
 */
public class Category {
	private String categoryNo;
	private String categoryName;
	private List<Category> childList;

	public String getCategoryNo() {
		return categoryNo;
	}

	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<Category> getChildList() {
		return childList;
	}

	public void setChildList(List<Category> childList) {
		this.childList = childList;
	}
}
